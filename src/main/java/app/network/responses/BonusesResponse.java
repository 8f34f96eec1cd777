package app.network.responses;

import com.norneno.data.dto.bonuses.BonusTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer with the client's bonus account (client/?action=bonuses): the balance and a page of its
 * movements, newest first.
 */
public class BonusesResponse extends ApiResult {

    /**
     * Zero when the key is missing.
     */
    private double balance;
    private List<BonusTransaction> transactions;

    public double getBalance() {
        return balance;
    }

    public List<BonusTransaction> getTransactions() {
        // A missing list becomes an empty one, kept so later calls return the same list.
        if (transactions == null) {
            transactions = new ArrayList<>();
        }
        return transactions;
    }
}

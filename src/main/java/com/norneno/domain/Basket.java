package com.norneno.domain;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norneno.data.dto.PickupMode;
import com.norneno.data.dto.cart.CartItem;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.data.dto.specialOffers.SpecialOffer;
import com.norneno.domain.offers.ErrorLogger;
import com.norneno.domain.offers.ModifierValidator;
import com.norneno.domain.offers.SpecialOffersManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.client.data.model.menu.MenuModel;
import app.network.NetworkClient;
import app.storage.SettingsPrefs;

/**
 * The customer's basket: its lines, the bonus amount the customer pays with, the promo codes
 * entered and the special offers in force; pickup or delivery follows the chosen city.
 *
 * <p>Lines, the bonus amount and the promo codes are kept in SharedPreferences as
 * JSON (written with {@link NetworkClient#getGson()}), so the basket survives a restart. The offers
 * come from the last online check and are rebuilt after each menu load.</p>
 *
 * <p>Every change made through this class tells the listeners; offer bookkeeping done by the
 * SpecialOffersManager does not, since it follows from a change that already did.</p>
 */
public class Basket {

    /**
     * Renaming any of these keys leaves the baskets already stored under the old names unread.
     */
    private static final String PREFS_NAME = "basket";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_BONUSES = "bonuses";
    private static final String KEY_PROMO_CODES = "promo_codes";
    private static final String KEY_USED = "used";

    /** Told about every change of the basket. */
    public interface Listener {
        void onBasketChanged();
    }

    private final SharedPreferences prefs;
    private final List<CartItem> items = new ArrayList<>();
    private final List<String> promoCodes = new ArrayList<>();
    /**
     * notifyChanged runs outside the lock, and this list lets a listener add or remove listeners
     * while being told without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Offers that passed the last online check. */
    private final List<SpecialOffer> offers = new ArrayList<>();
    /** Of those, the ones applied without a promo code. */
    private final List<SpecialOffer> automaticOffers = new ArrayList<>();
    /** Offers whose promo code the customer entered. */
    private final List<SpecialOffer> promoOffers = new ArrayList<>();

    /**
     * Only restore and clear(true) set it in this class.
     */
    private double bonuses;
    /** True once anything was put in the basket; the demo foods go only into an unused basket. */
    private boolean used;

    public Basket(@NonNull Context context) {
        // The application context, so a basket living as long as the app holds on to no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        restore();
    }

    // Reading ------------------------------------------------------------------------------------

    /** A copy of the lines, so callers may iterate while the basket changes. */
    @NonNull
    public synchronized List<CartItem> getItems() {
        return new ArrayList<>(items);
    }

    @NonNull
    public List<CartItem> items() {
        return getItems();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The bonus amount the customer pays with; 0 when no bonuses are used. Offers that do not work
     * with bonus payment are refused while it is above 0, and it is subtracted from the payable
     * total.
     */
    public synchronized double getBonuses() {
        return bonuses;
    }

    /**
     * True when the order is picked up, false when it is delivered: the chosen city's way of
     * taking orders.
     */
    public boolean isPickup() {
        // Reads the stored settings, not the basket, so it takes no lock.
        return SettingsPrefs.INSTANCE.getPickupMode() == PickupMode.PICKUP;
    }

    /**
     * The offers sent with the order: the automatic ones of the last check and the ones whose
     * promo code was entered, each once.
     */
    @NonNull
    public synchronized List<SpecialOffer> getSpecialOffers() {
        // Automatic offers come first; a promo offer with the id of an automatic one is left out,
        // so the automatic copy is the one sent.
        List<SpecialOffer> result = new ArrayList<>(automaticOffers);
        for (SpecialOffer offer : promoOffers) {
            if (indexOfOffer(result, offer.getId()) < 0) {
                result.add(offer);
            }
        }
        return result;
    }

    /** True when this promo code was entered (case does not matter). */
    public synchronized boolean isPromoValid(@Nullable String code) {
        if (code == null || code.isEmpty()) return false;
        // Locale.ROOT keeps the comparison independent of the device language.
        String wanted = code.toLowerCase(Locale.ROOT);
        for (String promo : promoCodes) {
            if (promo.toLowerCase(Locale.ROOT).equals(wanted)) return true;
        }
        return false;
    }

    /** True while nothing was ever put in the basket, so the demo foods may be added. */
    public synchronized boolean canAddInitialFoods() {
        // clear never resets used, so emptying a used basket does not bring the demo foods back.
        return !used && items.isEmpty();
    }

    // Lines --------------------------------------------------------------------------------------

    /**
     * A line already in the basket gets one more unit. Any other item is merged into an equal line
     * (same parameter and modifiers, same free-item offer) or added as a new line.
     */
    public void addItem(@NonNull CartItem item) {
        synchronized (this) {
            // getItems copies the list but not the lines, so an item a caller took from it is the
            // stored line itself.
            if (containsLine(item)) {
                item.setCount(item.getCount() + 1);
            } else {
                // A count of 0 or less still adds one unit: count 3 adds 3, count 0 adds 1.
                int count = Math.max(item.getCount(), 1);
                // Equal means the same free flag, the same offer id and sameWithParameter on the
                // chosen parameter.
                CartItem same = findEqualLine(item);
                if (same != null) {
                    same.setCount(same.getCount() + count);
                } else {
                    item.setCount(count);
                    items.add(item);
                }
            }
            // Set whichever branch ran, including a merge into an existing line.
            used = true;
            save();
        }
        // Listeners are told only after the lock is released, here and in every change below, so
        // none runs while holding it.
        notifyChanged();
    }

    /** One unit less; the line goes when its last unit does. */
    public void removeItem(@NonNull CartItem item) {
        synchronized (this) {
            // An item that is not a stored line, such as a fresh copy, acts on the equal line
            // instead.
            CartItem line = containsLine(item) ? item : findEqualLine(item);
            // Returning here skips both save and notifyChanged, so a miss is silent.
            if (line == null) return;
            if (line.getCount() > 1) {
                line.setCount(line.getCount() - 1);
            } else {
                removeLine(line);
            }
            save();
        }
        notifyChanged();
    }

    /** Drops the whole line. */
    public void deleteItem(@NonNull CartItem item) {
        synchronized (this) {
            CartItem line = containsLine(item) ? item : findEqualLine(item);
            if (line == null) return;
            removeLine(line);
            save();
        }
        notifyChanged();
    }

    /**
     * Brings the basket to the food's parameter count, which counts every paid line of the food's
     * chosen parameter (as the menu shows it). Units are added to the line without modifiers;
     * units are taken from that line first, then from the lines with modifiers, newest first. A
     * null food changes nothing.
     */
    public void updateFood(@Nullable Food food) {
        if (food == null) return;
        synchronized (this) {
            List<CartItem> lines = new ArrayList<>();
            // Free items are never counted or changed here, even for the same food and parameter.
            int current = 0;
            for (CartItem item : items) {
                if (!item.isFreeItem() && item.getFoodId() == food.getId()
                        && item.getParameterId() == food.getChosenParameterId()) {
                    lines.add(item);
                    current += item.getCount();
                }
            }
            // A negative parameter count counts as 0. Example: target 5 with 3 units stored gives
            // delta 2, added to the plain line or to a new line.
            int delta = Math.max(food.getParameterCount(), 0) - current;
            // Nothing is saved, no listener is told and used stays as it was.
            if (delta == 0) return;
            CartItem plain = findPlainLine(food.getId(), food.getChosenParameterId());
            if (delta > 0) {
                if (plain != null) {
                    plain.setCount(plain.getCount() + delta);
                } else {
                    items.add(new CartItem(food, delta));
                }
            } else {
                if (plain != null) {
                    // The line without modifiers is emptied first.
                    lines.remove(plain);
                    lines.add(plain);
                }
                // Stops as soon as delta reaches 0. Example: delta -3 with a plain line of 1 and a
                // newest modified line of 5: the plain line goes (delta -2), then the modified
                // line drops from 5 to 3.
                for (int i = lines.size() - 1; i >= 0 && delta < 0; i--) {
                    CartItem line = lines.get(i);
                    int taken = Math.min(line.getCount(), -delta);
                    delta += taken;
                    // A line whose whole count is taken is removed rather than left with 0 units.
                    if (taken == line.getCount()) {
                        removeLine(line);
                    } else {
                        line.setCount(line.getCount() - taken);
                    }
                }
            }
            used = true;
            save();
        }
        notifyChanged();
    }

    /**
     * Adds the food with its chosen parameter and modifiers, as many units as its parameter count.
     * With merge, an equal line gets the units instead of a new line being added.
     */
    public void addFood(@NonNull Food food, boolean merge) {
        synchronized (this) {
            // A parameter count of 0 or less still adds one unit.
            int count = Math.max(food.getParameterCount(), 1);
            CartItem item = new CartItem(food, count);
            // Without merge a new line is always added, even beside an equal one.
            CartItem same = merge ? findEqualLine(item) : null;
            if (same != null) {
                same.setCount(same.getCount() + count);
            } else {
                items.add(item);
            }
            used = true;
            save();
        }
        notifyChanged();
    }

    /** Drops every paid line of this parameter, with or without modifiers. */
    public void removeParameter(int parameterId) {
        synchronized (this) {
            boolean removed = false;
            for (Iterator<CartItem> it = items.iterator(); it.hasNext(); ) {
                CartItem item = it.next();
                // Free items with this parameter stay.
                if (!item.isFreeItem() && item.getParameterId() == parameterId) {
                    it.remove();
                    removed = true;
                }
            }
            // Nothing matched, so nothing is saved and no listener is told.
            if (!removed) return;
            save();
        }
        notifyChanged();
    }

    /**
     * Keeps the promo codes and the bonus amount.
     */
    public void clear() {
        clear(false);
    }

    /**
     * Empties the basket. After an order (all = true) the entered promo codes and the bonus amount
     * go too.
     */
    public void clear(boolean all) {
        synchronized (this) {
            items.clear();
            // automaticOffers and offers are not touched here.
            if (all) {
                promoCodes.clear();
                promoOffers.clear();
                bonuses = 0.0;
            }
            save();
        }
        notifyChanged();
    }

    // Menu and offers ----------------------------------------------------------------------------

    /**
     * Drops the paid lines whose parameter the loaded menu no longer has, so nothing can be
     * ordered that the district stopped selling.
     */
    public void attachMenu(@NonNull MenuModel menuModel) {
        boolean changed = false;
        synchronized (this) {
            List<Food> foods = menuModel.getFoods();
            // A menu without a food list leaves the basket as it is.
            if (foods == null) return;
            for (Iterator<CartItem> it = items.iterator(); it.hasNext(); ) {
                CartItem item = it.next();
                // Free items are not checked against the menu; the offer checks deal with them.
                if (!item.isFreeItem() && !menuHasParameter(foods, item.getParameterId())) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) save();
        }
        if (changed) notifyChanged();
    }

    /**
     * Brings the entered promo codes and the free items in line with the menu's offers: a code
     * whose offer the menu no longer has is dropped, and so are the free items of such offers.
     */
    public void applyOffers(@NonNull Context context, @NonNull List<SpecialOffer> menuOffers) {
        boolean changed;
        synchronized (this) {
            changed = keepOffers(menuOffers);
            if (changed) save();
        }
        if (changed) notifyChanged();
    }

    /** Adds an offer whose promo code the customer entered. */
    public void addOffer(@NonNull SpecialOffer offer) {
        synchronized (this) {
            // An offer id appears at most once; a repeated offer replaces the older copy.
            int index = indexOfOffer(promoOffers, offer.getId());
            if (index >= 0) {
                promoOffers.set(index, offer);
            } else {
                promoOffers.add(offer);
            }
            String code = offer.getPromoCode();
            // isPromoValid ignores case, so entering "ABC" after "abc" stores no second code.
            if (code != null && !code.isEmpty() && !isPromoValid(code)) {
                promoCodes.add(code);
            }
            save();
        }
        notifyChanged();
    }

    /**
     * Held in memory only: save does not write it, so after a restart it is empty until set again.
     * Listeners are not told.
     */
    public synchronized void setAutomaticOffers(@NonNull List<SpecialOffer> automatic) {
        automaticOffers.clear();
        automaticOffers.addAll(automatic);
    }

    /**
     * Same as setAutomaticOffers: not saved and not reported to listeners.
     */
    public synchronized void setOffers(@NonNull List<SpecialOffer> checked) {
        offers.clear();
        offers.addAll(checked);
    }

    /**
     * Trims the free items to what the offers still allow: items of offers that did not pass the
     * check are dropped, and units above an offer's allowance are taken off.
     */
    public synchronized void bindOffers(@NonNull SpecialOffersManager manager) {
        boolean changed = false;
        for (Iterator<CartItem> it = items.iterator(); it.hasNext(); ) {
            CartItem item = it.next();
            // First pass: free items whose offer is not among the checked ones go.
            if (item.isFreeItem() && indexOfOffer(offers, offerIdOf(item)) < 0) {
                it.remove();
                changed = true;
            }
        }
        for (SpecialOffer offer : offers) {
            if (!offer.isFreeItemType()) continue;
            // The allowance is spent over the offer's lines in list order. Example: allowed 3 with
            // lines of 2, 2 and 1: the first keeps 2, the second is cut to 1, the third is
            // removed.
            int allowed = manager.countFreeItemsAllowed(offer);
            for (Iterator<CartItem> it = items.iterator(); it.hasNext(); ) {
                CartItem item = it.next();
                if (!item.isFreeItem() || offerIdOf(item) != offer.getId()) continue;
                if (allowed <= 0) {
                    it.remove();
                    changed = true;
                } else if (item.getCount() > allowed) {
                    item.setCount(allowed);
                    allowed = 0;
                    changed = true;
                } else {
                    allowed -= item.getCount();
                }
            }
        }
        // Saved but not reported to listeners, as the class comment explains.
        if (changed) save();
    }

    /**
     * Replaces the entered promo offers with their freshly checked copies; a promo offer that did
     * not pass the check keeps its code but is not sent with the order.
     */
    public synchronized void bindOffersTo(@NonNull SpecialOffersManager manager, @NonNull List<SpecialOffer> checked) {
        // Rebuilt only from checked promo offers whose code is still entered; promoCodes itself is
        // left as it is.
        promoOffers.clear();
        for (SpecialOffer offer : checked) {
            if (offer.isPromo() && isPromoValid(offer.getPromoCode())) {
                promoOffers.add(offer);
            }
        }
    }

    // Listeners ----------------------------------------------------------------------------------

    public void addListener(@NonNull Listener listener) {
        // Adding the same listener twice still tells it only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onBasketChanged();
        }
    }

    // Implementation -----------------------------------------------------------------------------

    private boolean containsLine(CartItem item) {
        // Identity, not equals, so two equal lines are still told apart.
        for (CartItem line : items) {
            if (line == item) return true;
        }
        return false;
    }

    @Nullable
    private CartItem findEqualLine(CartItem item) {
        for (CartItem line : items) {
            // offerIdOf is 0 for bought items, so a bought line never matches a free one.
            if (line.isFreeItem() == item.isFreeItem()
                    && offerIdOf(line) == offerIdOf(item)
                    && line.getChosenParameter().sameWithParameter(item.getChosenParameter())) {
                return line;
            }
        }
        return null;
    }

    /** The paid line of this food and parameter without chosen modifiers. */
    @Nullable
    private CartItem findPlainLine(int foodId, int parameterId) {
        for (CartItem line : items) {
            if (!line.isFreeItem() && line.getFoodId() == foodId && line.getParameterId() == parameterId
                    && ModifierValidator.INSTANCE.getTotalSelectedCount(line.getChosenParameter()) == 0) {
                return line;
            }
        }
        return null;
    }

    /**
     * By identity, because List.remove(Object) goes by equals and could take another line equal to
     * this one.
     */
    private void removeLine(CartItem line) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == line) {
                items.remove(i);
                return;
            }
        }
    }

    private static boolean menuHasParameter(List<Food> foods, int parameterId) {
        for (Food food : foods) {
            // Foods without a parameter list are skipped.
            if (food.getParameters() == null) continue;
            for (FoodParameter parameter : food.getParameters()) {
                if (parameter.getParameterId() == parameterId) return true;
            }
        }
        return false;
    }

    /** The offer that granted a free item, 0 for a bought item. */
    private static int offerIdOf(CartItem item) {
        return item.getOfferId();
    }

    private static int indexOfOffer(List<SpecialOffer> list, int offerId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == offerId) return i;
        }
        return -1;
    }

    /** Drops promo codes and free items of offers the menu no longer has; true when anything went. */
    private boolean keepOffers(List<SpecialOffer> menuOffers) {
        boolean changed = false;
        // Iterates over a copy because codes are removed from promoCodes inside the loop.
        for (String code : new ArrayList<>(promoCodes)) {
            boolean known = false;
            for (SpecialOffer offer : menuOffers) {
                String promo = offer.getPromoCode();
                // Case is ignored, as in isPromoValid.
                if (promo != null && promo.equalsIgnoreCase(code)) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                promoCodes.remove(code);
                changed = true;
            }
        }
        // A copy again, for the same reason.
        for (SpecialOffer offer : new ArrayList<>(promoOffers)) {
            if (indexOfOffer(menuOffers, offer.getId()) < 0) {
                promoOffers.remove(offer);
                changed = true;
            }
        }
        for (Iterator<CartItem> it = items.iterator(); it.hasNext(); ) {
            CartItem item = it.next();
            if (item.isFreeItem() && indexOfOffer(menuOffers, offerIdOf(item)) < 0) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    private void save() {
        Gson gson = NetworkClient.INSTANCE.getGson();
        // apply() updates the in-memory prefs at once and writes the file in the background, so
        // saving under the lock stays short. The bonus amount is stored as its raw long bits
        // because SharedPreferences has no double, and the bits keep the exact value.
        prefs.edit()
                .putString(KEY_ITEMS, gson.toJson(items))
                .putLong(KEY_BONUSES, Double.doubleToRawLongBits(bonuses))
                .putString(KEY_PROMO_CODES, gson.toJson(promoCodes))
                .putBoolean(KEY_USED, used)
                .apply();
    }

    /**
     * A stored basket that no longer decodes (for example after the data classes changed) is
     * dropped and logged rather than crashing the start.
     */
    private void restore() {
        Gson gson = NetworkClient.INSTANCE.getGson();
        // When nothing is stored, the default bits read back as 0.0.
        bonuses = Double.longBitsToDouble(prefs.getLong(KEY_BONUSES, Double.doubleToRawLongBits(0.0)));
        used = prefs.getBoolean(KEY_USED, false);
        try {
            Type itemsType = new TypeToken<ArrayList<CartItem>>() {}.getType();
            // On first start the stored string is null, Gson returns null and no line is added.
            List<CartItem> stored = gson.fromJson(prefs.getString(KEY_ITEMS, null), itemsType);
            if (stored != null) items.addAll(stored);
            Type codesType = new TypeToken<ArrayList<String>>() {}.getType();
            List<String> codes = gson.fromJson(prefs.getString(KEY_PROMO_CODES, null), codesType);
            if (codes != null) promoCodes.addAll(codes);
        } catch (RuntimeException e) {
            ErrorLogger.INSTANCE.log(e);
            items.clear();
            promoCodes.clear();
        }
        // Gson turns a JSON null entry into a null element; removing these means no stored line is
        // ever null.
        items.removeAll(Collections.singleton((CartItem) null));
    }
}

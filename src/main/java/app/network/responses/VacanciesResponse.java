package app.network.responses;

/**
 * Answer with the chain's vacancies (firm/vacancies).
 */
public class VacanciesResponse extends ApiResult {
}

/*
 * Plain data holder with public fields and no behaviour: the first group keeps one round's totals
 * as display strings, plus seconds and a float distance, and the second keeps the courier's
 * answers.
 */
package nl.bradatec.sanddbuddy.data;

/**
 * The result of one delivery round: the tracked totals as shown, and the courier's feedback on it.
 */
public class RouteResult {
    public String time;
    public String distance;
    public String speedAverage;
    public String calories;
    public long timeSeconds;
    public float distanceFloat;

    public String feedbackReturns;
    public String feedbackSortingErrors;
    public boolean feedbackStickersReturned;
    public boolean feedbackElasticsLarge;
    public boolean feedbackElasticsSmall;
    public String feedbackRemark;
}

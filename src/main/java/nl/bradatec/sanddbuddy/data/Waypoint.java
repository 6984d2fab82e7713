/*
 * Immutable record of one waypoint's speed, distance, calories, name and index, all fixed in the
 * constructor with no setters.
 */
package nl.bradatec.sanddbuddy.data;

public class Waypoint {
    private double speed;
    private double distance;
    private double calories;
    private String name;
    /**
     * Position value supplied by the caller; the class checks neither its range nor its
     * uniqueness.
     */
    private int index;

    public Waypoint(double speed, double distance, double calories, String name, int index) {
        this.speed = speed;
        this.distance = distance;
        this.calories = calories;
        this.name = name;
        this.index = index;
    }

    public double getSpeed() {
        return speed;
    }

    public double getDistance() {
        return distance;
    }

    public double getCalories() {
        return calories;
    }

    public String getName() {
        return name;
    }
    public int getIndex() {
        return index;
    }
}

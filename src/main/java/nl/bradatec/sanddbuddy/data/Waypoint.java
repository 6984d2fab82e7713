package nl.bradatec.sanddbuddy.data;

/**
 * All fields are set once in the constructor and only read afterwards; no range checks are made.
 */
public class Waypoint {
    private double latitude;
    private double longitude;
    private double altitude;
    private String name;
    private int index;

    public Waypoint(double latitude, double longitude, double altitude, String name, int index) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.name = name;
        this.index = index;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getName() {
        return name;
    }
    public int getIndex() {
        return index;
    }
}

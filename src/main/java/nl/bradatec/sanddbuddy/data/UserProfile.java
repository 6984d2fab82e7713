/*
 * Holds a user's name, contact and address details plus two identifier strings as a plain mutable
 * bean. Setters store values exactly as given, with no validation or trimming, and getters return
 * them unchanged.
 */
package nl.bradatec.sanddbuddy.data;

public class UserProfile {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String street;
    private String city;
    /**
     * gender starts as an empty string, while all other fields are null until set.
     */
    private String gender = "";
    /**
     * Both identifiers are kept as free text and stay null until their setters run; nothing here
     * checks their format.
     */
    private String uniqueNumber;
    private String subDepotCode;

    public String getUniqueNumber() {
        return uniqueNumber;
    }

    public void setUniqueNumber(String uniqueNumber) {
        this.uniqueNumber = uniqueNumber;
    }

    public String getSubDepotCode() {
        return subDepotCode;
    }

    public void setSubDepotCode(String subDepotCode) {
        this.subDepotCode = subDepotCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

}

package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;

/**
 * An event holding a phone number, a contact number and a country code as strings, each read and
 * written through plain accessors. All three stay null until they are set.
 */
public class PhoneInfo implements Event {

  private String phoneNumber;
  private String contactNumber;
  private String countryCode; //国家码

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getContactNumber() {
    return this.contactNumber;
  }

  public void setContactNumber(String contactNumber) {
    this.contactNumber = contactNumber;
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

}

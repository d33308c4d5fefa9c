package com.tallatra.android.traintime;

/**
 * One row of the "cities" table: the row Id, the station's ID from the web service and its name.
 */
public class Cities {

  private long id;
  private int city_Id;
  private String city_Name;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getCity_Id() {
    return city_Id;
  }

  /**
   * The table keeps the station ID as text.
   */
  public void setCity_Id(String city_Id) {
    this.city_Id = Integer.parseInt(city_Id);
  }

  public String getCity_Name() {
    return city_Name;
  }

  public void setCity_Name(String city_Name) {
    this.city_Name = city_Name;
  }
}

/*
 * Gson model for a roulette entry: image, name and url map from JSON, while the transient
 * placeholder icon and position are skipped by Gson and set in code.
 */
package com.dorsario.lock.pass.model;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.lite.R;

public class RouletteCard {
  // 图片的链接
  @SerializedName("image")
  public String imageUrl;

  @SerializedName("name")
  public String iconName;

  // 点击跳转链接
  @SerializedName("url")
  public String clickLink;

  public transient int placeholderIcon = R.drawable.place_holder_round_icon;

  public transient int mPosition;

  @Override public String toString() {
    return "RouletteCard{" +
        "mIconUrl='" + imageUrl + '\'' +
        ", mIconName='" + iconName + '\'' +
        ", mClickLink='" + clickLink + '\'' +
        '}';
  }
}

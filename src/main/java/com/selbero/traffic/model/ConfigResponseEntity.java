/*
 * Groups Config entries into three named lists, one per configuration domain.
 */
package com.selbero.traffic.model;

import java.util.List;

public class ConfigResponseEntity {

	public List<Config> PLATE_NO_CITY;
	public List<Config> RESCUE_QUESTION;
	public List<Config> PLATE_NO_PROVINCE;
}

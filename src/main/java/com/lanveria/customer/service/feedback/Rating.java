/*
 * Mutable holder for three integer ratings: respond, attitude and experience. Each defaults to 0,
 * has no range check, and is serialised by toString into a JSON object with three keys.
 */
package com.lanveria.customer.service.feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating {
	private int respondRating;
	private int attitudeRating;
	private int experienceRating;
	
	public int getRespondRating() {
		return respondRating;
	}
	public void setRespondRating(int respondRating) {
		this.respondRating = respondRating;
	}
	public int getAttitudeRating() {
		return attitudeRating;
	}
	public void setAttitudeRating(int attitudeRating) {
		this.attitudeRating = attitudeRating;
	}
	public int getExperienceRating() {
		return experienceRating;
	}
	public void setExperienceRating(int experienceRating) {
		this.experienceRating = experienceRating;
	}
	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// All three values are ints, so the JSON always has all three keys, with 0 for any
			// rating never set.
			jobj = new JSONObject();
			jobj.put("respond_rating", this.getRespondRating());
			jobj.put("attitude_rating", this.getAttitudeRating());
			jobj.put("experience_rating", this.getExperienceRating());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	} 
}

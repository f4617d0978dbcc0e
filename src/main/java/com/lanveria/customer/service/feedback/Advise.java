/*
 * Mutable holder for one item's content, contact phone and mail, integer type code and two picture
 * strings. toString renders these values as a JSON object with snake_case keys such as advise_type
 * and advise_tmp_pics.
 */
package com.lanveria.customer.service.feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class Advise {
	private String mail;
	private int adviseType;
	private String content;
	private String phone;
	private String advisePics;
	private String tmpPics;
	
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public int getAdviseType() {
		return adviseType;
	}
	public void setAdviseType(int adviseType) {
		this.adviseType = adviseType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAdvisePics() {
		return advisePics;
	}
	public void setAdvisePics(String advisePics) {
		this.advisePics = advisePics;
	}
	public String getTmpPics() {
		return tmpPics;
	}
	public void setTmpPics(String tmpPics) {
		this.tmpPics = tmpPics;
	}
	

	
	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// jobj is created before the first put, so if a put throws, the keys already added are
			// still returned. Null String fields are left out of the output rather than written as
			// JSON null.
			jobj = new JSONObject();
			jobj.put("content", this.getContent());
			jobj.put("phone", this.getPhone());
			jobj.put("advise_type", this.getAdviseType());
			jobj.put("mail", this.getMail());
			
			jobj.put("advise_pics", this.getAdvisePics());
			jobj.put("advise_tmp_pics", this.getTmpPics());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
}

/*
 * Mutable record holding a mid, several times, chip and bank amounts, an IP, reply, status and a
 * clock counted in seconds. setErrorInfo keeps the raw comma-separated error string and also
 * splits it into a list that hasError searches, so codes must go through that setter to be found.
 * Identity rests on id alone, which both equals and hashCode use. toString writes most fields as
 * JSON.
 */
package com.lanveria.customer.service.feedback;

import android.text.TextUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LostUserRecord implements Cloneable{
	private int id;
	private long lostMid;
	private String lostTime;
	private long lostChip;				//丢失金额
	private String firstLoginTime;
	private String lastLoginTime;
	private long lastChip;
	private long bank;					//网银
	private String ip;
	private String reply;				//回复
	private long clock;
	private boolean unreadable;
	private String status;
	
	private String errorInfo;
	private String formattedClock;
	/**
	 * Starts empty and is only cleared and refilled by setErrorInfo. A clone shares this same list
	 * object.
	 */
	private List<String> errors = new ArrayList<String>();
	/**
	 * SimpleDateFormat formats in the device's default time zone. This instance is also shared
	 * with any clone.
	 */
	private Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setGid(String gid) {
	}
	public void setSiteId(String siteId) {
	}
	public void setStationId(String stationId) {
	}
	public long getLostMid() {
		return lostMid;
	}
	public void setLostMid(long lostMid) {
		this.lostMid = lostMid;
	}
	public String getLostTime() {
		return lostTime;
	}
	public void setLostTime(String lostTime) {
		this.lostTime = lostTime;
	}
	public long getLostChip() {
		return lostChip;
	}
	public void setLostChip(long lostChip) {
		this.lostChip = lostChip;
	}
	public String getFirstLoginTime() {
		return firstLoginTime;
	}
	public void setFirstLoginTime(String firstLoginTime) {
		this.firstLoginTime = firstLoginTime;
	}
	public String getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public long getLastChip() {
		return lastChip;
	}
	public void setLastChip(long lastChip) {
		this.lastChip = lastChip;
	}
	public long getBank() {
		return bank;
	}
	public void setBank(long bank) {
		this.bank = bank;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setDeviceType(int deviceType) {
	}

	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public long getClock() {
		return clock;
	}
	public void setClock(long clock) {
		this.clock = clock;
	}
	public boolean isUnreadable() {
		return unreadable;
	}
	public void setUnreadable(boolean unreadable) {
		this.unreadable = unreadable;
	}
	
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		// Example: "E1,E2" yields [E1, E2], while "E1, E2" yields [E1, " E2"] because nothing is
		// trimmed. A trailing comma adds no empty entry, since split drops trailing empty strings.
		// Null or empty input leaves the list empty.
		this.errorInfo = errorInfo;
		errors.clear();
		if(!TextUtils.isEmpty(errorInfo)) {
			String[] tmp = errorInfo.split(",");
			for(int i = 0; i< tmp.length; i++) {
				errors.add(tmp[i]);
			}
		}
	}
	
	public boolean hasError(String errorCode) {
		if(null != errors) {
			return errors.contains(errorCode);
		}
		
		return false;
	}

	public String getFormattedClock() {
		if(TextUtils.isEmpty(formattedClock)) {
			// clock is taken as seconds and multiplied by 1000 to get milliseconds. For example,
			// clock 90 gives 90000 ms, shown as 1970-01-01 00:01 in UTC. The result is cached
			// after the first call, so a later setClock does not change what is returned.
			formattedClock = dateFormat.format(Long.valueOf(clock * 1000L));
		}
		return formattedClock;
	}
	
	@Override
	public LostUserRecord clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly: the clone gets its own primitive values but shares
		// the errors list and the date format with the original.
		return (LostUserRecord) super.clone();
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof LostUserRecord)) {
			return false;
		}
		// Two records with the same id are equal whatever their other fields hold, which matches
		// hashCode returning id.
		return this.id == ((LostUserRecord) o).getId();
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// id, reply and the formatted clock are not written. status and error_info go out as
			// stored, and null strings are left out.
			jobj = new JSONObject();
			jobj.put("lost_mid", this.getLostMid());
			jobj.put("lost_time", this.getLostTime());
			jobj.put("lost_chip", this.getLostChip());
			jobj.put("ip", this.getIp());
			jobj.put("last_chip", this.getLastChip());
			jobj.put("first_login_time", this.getFirstLoginTime());
			jobj.put("last_login_time", this.getLastLoginTime());
			jobj.put("bank", this.getBank());
			jobj.put("clock", this.getClock());
			jobj.put("isUnReadable", this.isUnreadable());
			jobj.put("error_info", this.getErrorInfo());
			jobj.put("status", this.getStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
}

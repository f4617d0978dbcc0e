/*
 * Mutable holder of report fields: a reported mid, an integer type, content, two picture strings
 * and extra data. toString renders these as JSON with report_-prefixed keys.
 */
package com.lanveria.customer.service.feedback;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPayload {
	private String reportMid;
	/**
	 * Unlike Report, where the type is a String, here it is an int, so it is written to JSON as a
	 * number and defaults to 0.
	 */
	private int reportType;
	private String reportContent;
	private String reportPics;
	private String reportData;
	private String reportTmpPics;
	
	public String getReportMid() {
		return reportMid;
	}
	public void setReportMid(String reportMid) {
		this.reportMid = reportMid;
	}
	public int getReportType() {
		return reportType;
	}
	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getReportContent() {
		return reportContent;
	}
	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}
	public String getReportPics() {
		return reportPics;
	}
	public void setReportPics(String reportPics) {
		this.reportPics = reportPics;
	}
	public String getReportData() {
		return reportData;
	}
	public void setReportData(String reportData) {
		this.reportData = reportData;
	}
	public String getReportTmpPics() {
		return reportTmpPics;
	}
	public void setReportTmpPics(String reportTmpPics) {
		this.reportTmpPics = reportTmpPics;
	}
	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			// Null string fields are dropped from the JSON, so an unset reportData yields no
			// report_data key at all.
			jobj = new JSONObject();
			jobj.put("report_mid", this.getReportMid());
			jobj.put("report_data", this.getReportData());
			jobj.put("report_type", this.getReportType());
			
			jobj.put("report_content", this.getReportContent());

			jobj.put("report_pics", this.getReportPics());
			jobj.put("report_tmp_pics", this.getReportTmpPics());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
}

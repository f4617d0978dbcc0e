/*
 * Immutable report record built through ReportBuilder. It holds an id, reply, reported mid, type,
 * content, pictures, clock, site and station identifiers, and an unread flag. The builder
 * constructor fills empty identifiers from ConversationManager's client config before any setter
 * runs. build then copies everything except gid into the Report, and toString emits the fields as
 * JSON.
 */
package com.lanveria.customer.service.feedback;

import android.text.TextUtils;

import com.lanveria.customer.service.main.ConversationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Report {
	private final int id;
	private final String reply;
	private final String reportMid;
	private final String reportType;
	private final String reportContent;
	private final String reportPics;
	private final long clock;
	private final String siteId;
	private final String stationId;
	
	/**
	 * Only the constructor sets this, even though it is not final. It is false unless
	 * setUnread(true) was called on the builder.
	 */
	private boolean unread;
	private Report(ReportBuilder builder) {
		this.id = builder.id;
		this.siteId = builder.siteId;
		this.stationId = builder.stationId;
		this.reply = builder.reply;
		this.clock = builder.clock;
		this.reportMid = builder.reportMid;
		this.reportType = builder.reportType;
		this.reportContent = builder.reportContent;
		this.reportPics = builder.reportPics;
		this.unread = builder.unread;
	}

	public int getId() {
		return id;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getStationId() {
		return stationId;
	}

	public String getReply() {
		return reply;
	}

	public long getClock() {
		return clock;
	}

	public String getReportMid() {
		return reportMid;
	}

	public String getReportType() {
		return reportType;
	}

	public String getReportContent() {
		return reportContent;
	}

	public String getReportPics() {
		return reportPics;
	}

	public boolean isUnread() {
		return unread;
	}

	@Override
	public String toString() {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("id", this.getId());
			// The gid key is filled from siteId, not from the builder's gid, which the Report
			// never receives. As a result, gid and site_id carry the same value.
			jobj.put("gid", this.getSiteId());
			jobj.put("site_id", this.getSiteId());
			jobj.put("station_id", this.getStationId());

			jobj.put("reply", this.getReply());
			jobj.put("report_mid", this.getReportMid());
			jobj.put("report_type", this.getReportType());
			jobj.put("clock", this.getClock());
			jobj.put("report_content", this.getReportContent());
			jobj.put("report_pics", this.getReportPics());
			// unread goes out under isUnReadable, the same key that AdviseDetail and
			// LostUserRecord use.
			jobj.put("isUnReadable", this.isUnread());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	public static class ReportBuilder {
		private int id;
		private String reply;
		private String reportMid;
		private String reportType;
		private String reportContent;
		private String reportPics;
		private long clock;
		private boolean unread;
		
		private String gid;
		private String siteId;
		private String stationId;
		
		public ReportBuilder(String gid, String siteId, String stationId) {
			// Each argument is replaced only when it is null or "". For example,
			// ReportBuilder(null, "s1", "") keeps s1 as siteId and takes gid and stationId from
			// the client config.
			this.gid = TextUtils.isEmpty(gid) ? 
					ConversationManager.getInstance().getClientConfig().getGameId() : gid;
			this.siteId = TextUtils.isEmpty(siteId) ? 
					ConversationManager.getInstance().getClientConfig().getSiteId() : siteId; 
			this.stationId = TextUtils.isEmpty(stationId) ? 
					ConversationManager.getInstance().getClientConfig().getStationId() : stationId; 
		}
		
		public ReportBuilder setId(int id) {
			this.id = id;
			return this;
		}

		public ReportBuilder setReportMid(String reportMid) {
			this.reportMid = reportMid;
			return this;
		}

		public ReportBuilder setReportContent(String reportContent) {
			this.reportContent = reportContent;
			return this;
		}

		public ReportBuilder setReportPics(String reportPics) {
			this.reportPics = reportPics;
			return this;
		}

		public ReportBuilder setClock(long clock) {
			this.clock = clock;
			return this;
		}

		public ReportBuilder setReportType(String reportType) {
			this.reportType = reportType;
			return this;
		}

		public ReportBuilder setReply(String reply) {
			this.reply = reply;
			return this;
		}

		public ReportBuilder setUnread(boolean unread) {
			this.unread = unread;
			return this;
		}

		public Report build() {
			// Builds a new Report on each call from the builder's current state. The resolved
			// identifiers stay fixed for the life of the builder.
			return new Report(this);
		}
	}
}

/*
 * Holds the connection and chat-session settings for a customer-service client: the server host
 * and port, SSL, QoS, credentials, timeouts, feature flags, and display data for the user and the
 * service agent. Instances come only from the nested Builder, whose constructor and setters
 * overwrite its defaults, and build() hands the builder to a private constructor that copies every
 * field. Connection settings are final once built. The agent's ids, nickname, avatars and
 * extension data, plus the session id, the token and the user's own avatar, can still be changed
 * through setters, so later steps fill them in on the same shared object. toString renders the
 * settings as a JSON string.
 */
package com.lanveria.customer.service.main;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ClientConfig
{

	private final String gameId;// 游戏ID
	private final String siteId;// 站点ID
	private final String stationId;// 分流ID
	private final String host;// 服务器ip
	private final String port;// 服务器端口
	private final boolean ssl;// 加密
	private final String sslKey;// 加密key
	private final int qos;// 服务质量
	/**
	 * Not final. It starts as the builder's empty string, and setSessionId replaces it after
	 * construction.
	 */
	private String sessionId;
	/**
	 * Holds a role code string, not a Role value. Compare it with Role.getRoleCode() results such
	 * as "2", not with enum names.
	 */
	private String role;// 角色 service 1 客户端 2 vip客户端 3
	private final String userName;
	private final String userPwd;// 登录密码
	private final boolean cleanSession;
	private final boolean retain;
	private final int timeout;
	private final int keepalive;
	private String serviceGid;// 客服组ID
	/**
	 * The builder has no setter for this. Every built config therefore starts at "-1" until
	 * setServiceSid changes it.
	 */
	private String serviceSid = "-1";// 客服ID
	private String serviceStationId;
	private String nickName;
	private String serviceNickName;
	private String avatarUri;
	private String serviceAvatarUri;
	private String avatarDownloadUri;
	private String serviceAvatarDownloadUri;
	private String serviceExt;
	/**
	 * These three flags are set only through the builder and have no setters here, so they are
	 * fixed for the object's lifetime.
	 */
	private final boolean appear;
	private final boolean inform;
	private final boolean comment;
	private String token;
	private String commentShow;
	private boolean timeOrder;
	/**
	 * Unlike the final flags above, this is non-final but has no setter, so in practice it keeps
	 * the builder's value.
	 */
	private boolean contactControl = true;
	private String extend;

	/**
	 * 角色枚举
	 */
	public enum Role
	{
		/**
		 * Each constant overrides getRoleCode with its own code, so adding a role means supplying
		 * a new code string.
		 */
		SERVICE// 服务人员
		{
			@Override
			public String getRoleCode()
			{
				return "1";
			}
		},
		CLIENT// 普通提问者
		{
			@Override
			public String getRoleCode()
			{
				return "2";
			}
		},
		VIPCLIENT// VIP提问者
		{
			@Override
			public String getRoleCode()
			{
				return "3";
			}
		};

		/**
		 * Returns the wire code that setRole expects: SERVICE gives "1", CLIENT gives "2",
		 * VIPCLIENT gives "3".
		 */
		public abstract String getRoleCode();
	}

	/*
	 * ClientConfig对象的Builder，采用Builder设计模式
	 */
	public static class Builder
	{
		/**
		 * No builder setter writes these twelve fields. They reach build() as null, and only
		 * ClientConfig's own setters fill the ones that have setters, such as serviceGid or
		 * serviceNickName.
		 */
		private String serviceExt;
		private String token;
		private String commentShow;
		private boolean timeOrder;
		private String serviceGid;// 客服组ID
		private String serviceStationId;
		private String nickName;
		private String avatarUri;
		private String serviceNickName;
		private String serviceAvatarUri;
		private String avatarDownloadUri;
		private String serviceAvatarDownloadUri;

		/**
		 * An empty string means the value was not supplied. Keeping these non-null makes the
		 * getters and toString always return a string.
		 */
		private String gameId = "";// 游戏ID
		private String siteId = "";// 站点ID
		private String stationId = "";
		private String host = "cs-cn.chat.example";
		private String port = "3333";

		// 以下参数均有缺省值，可供使用者选择性设置
		private boolean ssl = false;
		private String sslKey = "";
		private int qos = 1;
		private String sessionId = "";
		/**
		 * Defaults to the ordinary client code "2" unless setRole overrides it.
		 */
		private String role = Role.CLIENT.getRoleCode();
		private String userName = "";
		private String userPwd = "";
		private boolean retain = false;
		private String extend = "";
		private boolean cleanSession = true;
		/**
		 * Both are copied unchanged into the config. No range check is made, so zero or negative
		 * values pass through as given.
		 */
		private int timeout = 30;
		private int keepalive = 60;
		private String serviceSid = "-1";// 客服ID
		private boolean appear;
		private boolean inform;
		private boolean comment = true;
		private boolean contactControl = true;
		/**
		 * A null or empty host or port leaves the default in place. For example, Builder(null, "")
		 * keeps the default host and port "3333".
		 */
		public Builder(String host,String port)
		{
			if (!TextUtils.isEmpty(host)) {
				this.host = host;
			}
			if (!TextUtils.isEmpty(port)) {
				this.port = port;
			}
		}

		public Builder setToken(String token)
		{
			this.token = token;
			return this;
		}

		public Builder setExtend(String extend)
		{
			this.extend = extend;
			return this;
		}

		public Builder setAppear(boolean appear)
		{
			this.appear = appear;
			return this;
		}

		public Builder setInform(boolean inform)
		{
			this.inform = inform;
			return this;
		}

		public Builder setComment(boolean comment)
		{
			this.comment = comment;
			return this;
		}

		public Builder setNickName(String nickName)
		{
			this.nickName = nickName;
			return this;
		}

		public Builder setAvatarUri(String avatarUri)
		{
			this.avatarUri = avatarUri;
			return this;
		}

		public Builder setGameId(String val)
		{
			this.gameId = val;
			return this;
		}

		public Builder setSiteId(String val)
		{
			this.siteId = val;
			return this;
		}

		public Builder setRetain(boolean retain)
		{
			this.retain = retain;
			return this;
		}

		public Builder setStationId(String stationId)
		{
			this.stationId = stationId;
			return this;
		}

		/**
		 * Unlike the constructor, this stores the value unchecked. setPort("") after construction
		 * therefore yields an empty port.
		 */
		public Builder setPort(String val)
		{
			this.port = val;
			return this;
		}

		public Builder setSsl(boolean val)
		{
			this.ssl = val;
			return this;
		}

		public Builder setSslKey(String val)
		{
			this.sslKey = val;
			return this;
		}

		public Builder setQos(int val)
		{
			this.qos = val;
			return this;
		}

		/**
		 * Accepts any string without validation. Callers normally pass a Role code such as
		 * Role.VIPCLIENT.getRoleCode().
		 */
		public Builder setRole(String val)
		{
			this.role = val;
			return this;
		}

		public Builder setUserName(String val)
		{
			this.userName = val;
			return this;
		}

		public Builder setUserPwd(String val)
		{
			this.userPwd = val;
			return this;
		}

		public Builder setCleanSession(boolean val)
		{
			this.cleanSession = val;
			return this;
		}

		public Builder setTimeout(int val)
		{
			this.timeout = val;
			return this;
		}

		public Builder setKeepalive(int val)
		{
			this.keepalive = val;
			return this;
		}

		public Builder setCommentShow(String val)
		{
			this.commentShow = val;
			return this;
		}

		public Builder setTimeOrder(boolean val)
		{
			this.timeOrder = val;
			return this;
		}

		public Builder setContactControl(boolean val)
		{
			this.contactControl = val;
			return this;
		}

		
		/**
		 * Each call returns a new, independent config. Later builder changes do not reach configs
		 * already built, because only the field values are copied.
		 */
		public ClientConfig build()
		{
			return new ClientConfig(this);
		}
	}

	public String getNickName()
	{
		return nickName;
	}

	public String getExtend()
	{
		return extend;
	}

	public String getAvatarUri()
	{
		return avatarUri;
	}

	public String getAvatarDownloadUri()
	{
		return avatarDownloadUri;
	}

	public String getServiceNickName()
	{
		return serviceNickName;
	}

	public String getServiceAvatarUri()
	{
		return serviceAvatarUri;
	}

	public String getServiceAvatarDownloadUri()
	{
		return serviceAvatarDownloadUri;
	}

	public void setServiceAvatarDownloadUri(String serviceAvatarDownloadUri)
	{
		this.serviceAvatarDownloadUri = serviceAvatarDownloadUri;
	}

	public String getServiceExt()
	{
		return serviceExt;
	}

	public String getCommentShow()
	{
		return commentShow;
	}

	public boolean isTimeOrder()
	{
		return timeOrder;
	}

	public void setServiceExt(String serviceExt)
	{
		this.serviceExt = serviceExt;
	}

	/**
	 * Copies the builder field by field, so a field added to Builder must also be assigned here or
	 * it silently keeps Java's default.
	 */
	private ClientConfig(Builder builder)
	{
		this.gameId = builder.gameId;
		this.siteId = builder.siteId;
		this.stationId = builder.stationId;
		this.host = builder.host;
		this.port = builder.port;
		this.ssl = builder.ssl;
		this.sslKey = builder.sslKey;
		this.qos = builder.qos;
		this.sessionId = builder.sessionId;
		this.role = builder.role;
		this.userName = builder.userName;
		this.userPwd = builder.userPwd;
		this.cleanSession = builder.cleanSession;
		this.retain = builder.retain;
		this.timeout = builder.timeout;
		this.keepalive = builder.keepalive;
		this.serviceGid = builder.serviceGid;
		this.serviceSid = builder.serviceSid;
		this.serviceStationId = builder.serviceStationId;
		this.nickName = builder.nickName;
		this.serviceNickName = builder.serviceNickName;
		this.avatarUri = builder.avatarUri;
		this.serviceAvatarUri = builder.serviceAvatarUri;
		this.avatarDownloadUri = builder.avatarDownloadUri;
		this.serviceAvatarDownloadUri = builder.serviceAvatarDownloadUri;
		this.serviceExt = builder.serviceExt;
		this.appear = builder.appear;
		this.inform = builder.inform;
		this.comment = builder.comment;
		this.token = builder.token;
		this.commentShow = builder.commentShow;
		this.timeOrder = builder.timeOrder;
		this.contactControl = builder.contactControl;
		this.extend = builder.extend;
	}

	public String getGameId()
	{
		return gameId;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public String getStationId()
	{
		return stationId;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public boolean isSsl()
	{
		return ssl;
	}

	public String getSslKey()
	{
		return sslKey;
	}

	public int getQos()
	{
		return qos;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public String getRole()
	{
		return role;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getUserPwd()
	{
		return userPwd;
	}

	public boolean isCleanSession()
	{
		return cleanSession;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public int getKeepalive()
	{
		return keepalive;
	}

	public boolean isRetain()
	{
		return retain;
	}

	public String getServiceGid()
	{
		return serviceGid;
	}

	public String getServiceSid()
	{
		return serviceSid;
	}

	public String getServiceStationId()
	{
		return serviceStationId;
	}

	public String getToken()
	{
		return token;
	}

	/**
	 * Also changes isTokenRequired: setting null or "" makes it false, and any non-empty value
	 * makes it true.
	 */
	public void setToken(String token)
	{
		this.token = token;
	}

	public void setServiceGid(String serviceGid)
	{
		this.serviceGid = serviceGid;
	}

	/**
	 * Replaces the "-1" default once an agent is assigned.
	 */
	public void setServiceSid(String serviceSid)
	{
		this.serviceSid = serviceSid;
	}

	public void setServiceStationId(String serviceStationId)
	{
		this.serviceStationId = serviceStationId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public void setAvatarDownloadUri(String avatarDownloadUri)
	{
		this.avatarDownloadUri = avatarDownloadUri;
	}

	public void setServiceNickName(String serviceNickName)
	{
		this.serviceNickName = serviceNickName;
	}

	public void setServiceAvatarUri(String serviceAvatarUri)
	{
		this.serviceAvatarUri = serviceAvatarUri;
	}

	public void setAvatarUri(String avatarUri)
	{
		this.avatarUri = avatarUri;
	}

	/**
	 * "1" keeps no chat messages in the local store; nothing sets another mode, so all are kept.
	 */
	public String getStoreMode()
	{
		// Returns a constant, so no config can select any other store mode.
		return "0";
	}

	/**
	 * A token goes with the requests once one was handed in.
	 */
	public boolean isTokenRequired()
	{
		// Uses TextUtils.isEmpty, so both null and "" count as no token.
		return !TextUtils.isEmpty(token);
	}

	public boolean isContactControl()
	{
		return contactControl;
	}

	public boolean isAppear()
	{
		return appear;
	}

	public boolean isInform()
	{
		return inform;
	}

	public boolean isComment()
	{
		return comment;
	}

	@Override
	public String toString()
	{
		// Logs under the tag "CsConversation" each time the object is turned into a string, for
		// example in string concatenation or logging.
		Log.d("CsConversation", "toString " + getGameId());
		JSONObject jobj = null;
		try
		{
			// The keys mirror the getter names, except that agent fields use a "service_" prefix.
			// For example, getServiceExt() is written as "service_ext".
			jobj = new JSONObject();
			jobj.put("gameId", this.getGameId());
			jobj.put("siteId", this.getSiteId());
			jobj.put("stationId", this.getStationId());
			jobj.put("host", this.getHost());
			jobj.put("port", this.getPort());
			jobj.put("ssl", this.isSsl());
			jobj.put("sslKey", this.getSslKey());
			jobj.put("qos", this.getQos());
			jobj.put("sessionId", this.getSessionId());
			jobj.put("role", this.getRole());
			jobj.put("userName", this.getUserName());
			jobj.put("userPwd", this.getUserPwd());
			jobj.put("retain", this.isRetain());
			jobj.put("cleanSession", this.isCleanSession());
			jobj.put("timeout", this.getTimeout());
			jobj.put("keepalive", this.getKeepalive());
			// With Android's JSONObject, putting a null value removes the key. Unset fields such
			// as nickName or token are therefore left out of the output rather than written as
			// null.
			jobj.put("nickName", this.getNickName());
			jobj.put("service_nickName", this.getServiceNickName());
			jobj.put("avatarUri", this.getAvatarUri());
			jobj.put("avatarDownloadUri", this.getAvatarDownloadUri());
			jobj.put("service_avatarUri", this.getServiceAvatarUri());
			jobj.put("service_avatarDownloadUri", this.getServiceAvatarDownloadUri());
			jobj.put("service_ext", this.getServiceExt());
			jobj.put("token", this.getToken());
			jobj.put("commentShow", this.getCommentShow());
			jobj.put("timeOrder", this.isTimeOrder());
			jobj.put("contactControl", this.isContactControl());
			jobj.put("extend", this.getExtend());

		}
		catch (Exception e)
		{
			// Any failure while filling the object is only printed. The method still goes on to
			// serialize whatever was added before the failure.
			e.printStackTrace();
		}
		// Produces compact JSON with no indentation. Key order follows JSONObject's internal map,
		// not the put order.
		return jobj.toString();
	}

	public static void main(String[] args) {
		// Builds a config with the default host, port "3333" from the constructor, and then an
		// empty port from setPort.
		new Builder("", "").setPort("").build();
	}
	
}

/*
 * Holds the client's shared settings: base URLs for each server environment and region, endpoint
 * URLs built from them, message topic suffixes, and key names for configuration and device fields.
 * The endpoint fields are plain mutable statics. setPlainAccess or setSecurityAccess picks an
 * environment from a model name and a region flag, stores its base URL in HTTP_URL_PREFIX, and
 * rebuilds the endpoint URLs from it. Each then returns the TCP host to connect to, and the HTTPS
 * path also returns the SSL port. On the HTTPS path, setSecurityAccessToken must run afterwards,
 * because it builds the token-carrying URLs from the prefix that setSecurityAccess has just
 * written.
 */
package com.lanveria.customer.service.main;

import android.util.Pair;

import com.lanveria.customer.service.utils.HashUtil;
import com.lanveria.customer.service.utils.NetworkUtils;

public class Constant {
    /**
     * This field is separate from the isAbroad parameters of the setters below. Those parameters
     * shadow it, and no method here reads or writes it.
     */
    public static boolean isAbroad = false;

    public static boolean isHttps = true;

    /**
     * Starts empty. setSecurityAccessToken takes its own token argument and neither reads nor
     * updates this field.
     */
    public static String token = "";

    public static boolean isRecord = false;

    public static boolean isPermissionControl = false;

    /**
     * Computed once, when the class is first initialised. The field is not final, so other code
     * may replace it later.
     */
    public static String STATION_ID = HashUtil.createStationId();

    /**
     * Message attribute key; final, unlike the ROBOT_MESSAGE_* keys below, which are mutable
     * statics.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    public static String ROBOT_MESSAGE_HEAD = "head";

    public static String ROBOT_MESSAGE_LINKS = "links";

    public static String ROBOT_MESSAGE_LINKS_ITEM_TYPE = "type";

    public static String ROBOT_MESSAGE_LINKS_ITEM_VALUE = "value";

    public static String ROBOT_MESSAGE_LINKS_ITEM_TEXT = "text";

    public static String ROBOT_MESSAGE_FOOT = "foot";

    /**
     * Each plain HTTP prefix names an explicit port (1323, or 2323 for abroad pre-release) and
     * ends with a slash, so endpoint paths such as upload are appended directly.
     */
    public static String HTTP_URL_OFFICIAL_PREFIX = "http://cs-cn.service.example:1323/";

    public static String HTTP_URL_TEST_PREFIX = "http://cs-test.service.example:1323/";

    public static String HTTP_URL_PRE_RELEASE_PREFIX = "http://cs-pre.service.example:1323/";

    public static String HTTP_URL_TEMP_PREFIX = "http://cs-cn-temp.service.example:1323/";

    public static String HTTP_URL_EXP_PREFIX = "http://cs-exp.service.example:1323/";

    public static String HTTP_URL_ABROAD_PREFIX = "http://cs-usa.service.example:1323/";

    public static String HTTP_URL_ABROAD_TEST_PREFIX = "http://cs-test-usa.service.example:1323/";

    public static String HTTP_URL_ABROAD_TEMP_PREFIX = "http://cs-usa-temp.service.example:1323/";

    public static String HTTP_URL_ABROAD_PRE_RELEASE_PREFIX = "http://cs-pre-usa.service.example:2323/";

    public static String HTTP_URL_ABROAD_EXP_PREFIX = "http://cs-exp.service.example:1323/";

    /**
     * Full URLs with a query action already included. No setter here rebuilds them, so they keep
     * these values whatever environment is selected.
     */
    public static String HTTP_URL_TEST_CHECK_UNREAD_MESSAGE_NUM = "http://kfapi2-test.corp.example/api/v2/index.php?action=App.V2_Feedback.isReceived";

    public static String HTTP_URL_TEST_SEND_COMMENT_MESSAGE_BACK = "http://kfapi2-test.corp.example/api/v2/index.php?action=App.V2_Feedback.markAsReceived";

    public static String HTTP_URL_TEST_H5_LOGIN = "http://kfapi2-test.corp.example/api/v2/index.php?action=App.V2_H5Service.Enter";

    /**
     * HTTPS prefixes give no port, so requests use the default HTTPS port 443. Like the plain
     * prefixes, they end with a slash for direct path appending.
     */
    public static String HTTPS_URL_PREFIX = "https://cs-cn.service.example/";

    public static String HTTPS_URL_TEST_PREFIX = "https://cs-test.service.example/";

    public static String HTTPS_URL_PRE_RELEASE_PREFIX = "https://cs-pre.service.example/";

    public static String HTTPS_URL_TEMP_PREFIX = "https://cs-cn-temp.service.example/";

    public static String HTTPS_URL_EXP_PREFIX = "https://cs-exp.service.example/";

    public static String HTTPS_URL_ABROAD_PREFIX = "https://cs-usa.service.example/";

    public static String HTTPS_URL_ABROAD_TEST_PREFIX = "https://cs-test-usa.service.example/";

    public static String HTTPS_URL_ABROAD_TEMP_PREFIX = "https://cs-usa-temp.service.example/";

    public static String HTTPS_URL_ABROAD_PRE_RELEASE_PREFIX = "https://cs-pre-usa.service.example/";

    public static String HTTPS_URL_ABROAD_EXP_PREFIX = "https://cs-exp.service.example/";

    /**
     * Java initialises static fields in textual order, so every derived URL below first takes this
     * HTTPS China value. Reassigning this field later does not update them, which is why every
     * setter calls a rebuild method afterwards.
     */
    public static String HTTP_URL_PREFIX = HTTPS_URL_PREFIX;

    /**
     * In the plain rebuild this holds HTTP_URL_PREFIX plus upload. After setSecurityAccessToken it
     * also carries the token as a query parameter.
     */
    public static String FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload";

    public static String FILE_UPLOAD_HOST = HTTP_URL_PREFIX;

    public static String HTTP_OBTAIN_OFFLINE_MESSAGES = HTTP_URL_PREFIX + "offmsgnum";

    public static String HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating";

    public static String HTTP_SUBMIT_APPEAL_URI = HTTP_URL_PREFIX + "appeal";

    public static String HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report";

    public static String HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise";

    public static String HTTP_SUBMIT_APPEAL_HISTORY_URI = HTTP_URL_PREFIX + "appeal/history";

    public static String HTTP_SUBMIT_REPORT_HISTORY_URI = HTTP_URL_PREFIX + "report/history";

    public static String HTTP_SUBMIT_ADVISE_HISTORY_URI = HTTP_URL_PREFIX + "advise/history";

    public static String HTTP_NETWORK_HISTORY_MESSAGE_URI = HTTP_URL_PREFIX + "chat/history";

    public static String HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog";

    public static String HTTP_SUBMIT_COMMENT_RATING_URI = HTTP_URL_PREFIX + "advise/reply/feedback";

    public static String HTTP_SUBMIT_ADDITION_COMMENT_URI = HTTP_URL_PREFIX + "advise/reply";

    public static String HTTP_GET_DYNAMIC_INFO_URI = HTTP_URL_PREFIX + "client/settings";

    /**
     * Only setSecurityReflectValues rebuilds this URL. After a plain switch it keeps its previous
     * value, which at first is the HTTPS China auth URL.
     */
    public static String HTTPS_AUTH_URL = HTTPS_URL_PREFIX + "auth";

    public static String HTTP_GET_SERVICE_COMPLAIN_REPLY = HTTP_URL_TEST_PREFIX + "appeal/tag";

    public static final String LANG = "lang";

    public static boolean LAN_CONFIG = false;

    public static final String SUBSCRIBE_TOPIC_SUFFIX = "/msg/+";

    public static final String LOGIN_REQUEST_TOPIC_SUFFIX = "/act/login";

    public static final String LOGIN_RESPONSE_TOPIC_SUFFIX = "/msg/loginresp";

    public static final String LOGOUT_REQUEST_TOPIC_SUFFIX = "/act/logout";

    public static final String LOGOUT_END_TYPE = "end_type";

    /**
     * Distinct integer codes; the rest of the program tells logout causes apart by these exact
     * values.
     */
    public static final int LOGOUT_TYPE_USER = 1;

    public static final int LOGOUT_TYPE_OFFLINE = 2;

    public static final int LOGOUT_TYPE_TIMEOUT = 3;

    public static final int LOGOUT_TYPE_KEFU = 4;

    public static final String CHAT_MESSAGE_TOPIC_SUFFIX = "/msg/chat";

    public static final String CHAT_READY_REQUEST_TOPIC_SUFFIX = "/msg/chatready";

    public static final String CHAT_READY_RESPONSE_TOPIC_SUFFIX = "/msg/chatreadyresp";

    public static final String CHAT_MESSAGE_ACK_TOPIC_SUFFIX = "/act/chatack";

    public static final String Function_MESSAGE_TOPIC_SUFFIX = "/msg/function";

    public static final String FUNCTION_MESSAGE_RESPONSE_TOPIC_SUFFIX = "/msg/functionresp";

    public static final String FILE_UPLOAD_INPUTNAME = "file";

    public static final String CHAT_ROBOT = "item_robots";

    public static final String CHAT_ROOM = "item_chatroom";

    public static final String GROUP_USERNAME = "item_groups";

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String ROBOT_MESSAGE_SERVICE_ID = "1";

    public static int DEFAULT_KEFU_REPLY_TYPE = 0;

    /**
     * Read once when the class is first initialised and final, so a later change of network
     * address is not reflected here.
     */
    public static final String M_DEVICE_IP = NetworkUtils.getIp();

    public static final boolean RETAIN = false;

    public static final int QOS = 1;

    public static final int NETWORK_MESSAGE_LIMIT = 10;

    public static final int DB_MESSAGE_MAX_NUM = 100;

    public static final String CONNECTIVITY = "connectivity";

    /**
     * Same text as COLUMN_APPID, so both constants name the same key string.
     */
    public static final String APPID = "appId";

    public static final String ACCOUNT_TYPE = "accountType";

    public static final String OPERATOR = "operator";

    public static final String BROWSER = "browser";

    public static final String SCREEN = "screen";

    public static final String USER_ID = "userID";

    public static final String VIP_LEVEL = "vipLevel";

    public static final String NICKNAME = "nickname";

    public static final String VIP = "3";

    public static final String SDK_VERSION = "sdkVersion";

    public static final String IP = "ip";

    public static final String CHAT_TITLE = "chatTitle";

    public static final String DEVICE_TYPE = "deviceType";

    public static final String DEVICE_DETAIL = "deviceDetail";

    public static final String CLIENT = "client";

    public static final String MAC = "mac";

    public static final String AVATAR_URI = "avatarUri";

    public static final String EXTEND = "extend";

    /**
     * Fixed reply texts written in Traditional Chinese; each constant is used verbatim wherever it
     * appears.
     */
    public static final String FCEBOOK_DEFAULT_REPLY = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";

    public static final String GANTAI_DEFAULT_REPLY = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）";

    public static final int M_DEVICE_TYPE = 2;

    public static final String GAME_NAME = "gameName";

    public static final String GAME_VERSION = "gameVersion";

    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final int REQUEST_IMAGE_ACTIVITY_REQUEST_CODE = 99;

    public static final int REQUEST_IMAGE_ACTIVITY_REQUEST_CODE_FOR_Q = 1099;

    public static final String VOICE_SESSION_ID = "123456789012345";

    /**
     * setPlainAccess and setSecurityAccess compare "debug" and "pre" as literals but the other
     * three models through these constants. Changing the debug or pre constant therefore changes
     * no branch choice.
     */
    public static final String CONNECT_MODEL_DEBUG = "debug";

    public static final String CONNECT_MODEL_PRE_RELEASE = "pre";

    public static final String CONNECT_MODEL_TEMP = "temp";

    public static final String CONNECT_MODEL_OFFICIAL = "official";

    public static final String CONNECT_MODEL_EXP = "exp";

    public static final String LOG_CONFIG = "log";

    public static final String RECORD_CONFIG = "record";

    /**
     * The access methods return host literals rather than these constants, so editing a host here
     * does not change what they return.
     */
    public static final String CONNECT_TCP_HOST = "cs-cn.service.example";

    public static final String CONNECT_TCP_HOST_TEST = "cs-test.service.example";

    public static final String CONNECT_TCP_HOST_TEMP = "cs-cn-temp.service.example";

    public static final String CONNECT_TCP_HOST_PRE_Release = "cs-pre.service.example";

    public static final String CONNECT_TCP_HOST_EXP = "cs-exp.service.example";

    public static final String CONNECT_TCP_HOST_ABROAD = "cs-usa.service.example";

    public static final String CONNECT_TCP_HOST_EXP_ABROAD = "cs-exp.service.example";

    public static final String CONNECT_TCP_HOST_TEST_ABROAD = "cs-test-usa.service.example";

    public static final String CONNECT_TCP_HOST_TEMP_ABROAD = "cs-usa-temp.service.example";

    public static final String CONNECT_TCP_HOST_PRE_Release_ABROAD = "cs-pre-usa.service.example";

    /**
     * setSecurityAccess starts from CONNECT_TCP_SSL_PORT and switches to a pre-release SSL port
     * only for model pre. All those SSL ports currently hold 3334, so every branch returns the
     * same port.
     */
    public static final String CONNECT_TCP_PORT = "3333";

    public static final String CONNECT_TCP_SSL_PORT = "3334";

    public static final String CONNECT_TCP_PRE_Release_PORT = "3333";

    public static final String CONNECT_TCP_PRE_Release_SSL_PORT = "3334";

    public static final String CONNECT_TCP_PRE_ABROAD_Release_PORT = "3333";

    public static final String CONNECT_TCP_PRE_Release_ABROAD_SSL_PORT = "3334";

    public static final String PERMISSION_CONTROL = "permissionControl";

    public static final String JAILBREAK = "jailbreak";

    public static final String OS_VERSION = "OSVersion";

    private static void setReflectValues() {
        FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload";
        FILE_UPLOAD_HOST = HTTP_URL_PREFIX;
        HTTP_OBTAIN_OFFLINE_MESSAGES = HTTP_URL_PREFIX + "offmsgnum";
        HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating";
        HTTP_SUBMIT_APPEAL_URI = HTTP_URL_PREFIX + "appeal";
        HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report";
        HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise";
        HTTP_SUBMIT_APPEAL_HISTORY_URI = HTTP_URL_PREFIX + "appeal/history";
        HTTP_SUBMIT_REPORT_HISTORY_URI = HTTP_URL_PREFIX + "report/history";
        HTTP_SUBMIT_ADVISE_HISTORY_URI = HTTP_URL_PREFIX + "advise/history";
        HTTP_NETWORK_HISTORY_MESSAGE_URI = HTTP_URL_PREFIX + "chat/history";
        HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog";
        HTTP_SUBMIT_COMMENT_RATING_URI = HTTP_URL_PREFIX + "advise/reply/feedback";
        HTTP_SUBMIT_ADDITION_COMMENT_URI = HTTP_URL_PREFIX + "advise/reply";
        HTTP_GET_DYNAMIC_INFO_URI = HTTP_URL_PREFIX + "client/settings";
        // Unlike its initial value, this URL is rebuilt from the selected prefix.
        HTTP_GET_SERVICE_COMPLAIN_REPLY = HTTP_URL_PREFIX + "appeal/tag";
    }

    /**
     * Chooses the abroad or domestic test prefix, then rebuilds the derived URLs; the same pattern
     * repeats for each environment below.
     */
    private static void setDebug(boolean isAbroad) {
        if (isAbroad) {
            HTTP_URL_PREFIX = HTTP_URL_ABROAD_TEST_PREFIX;
        } else {
            HTTP_URL_PREFIX = HTTP_URL_TEST_PREFIX;
        }
        setReflectValues();
    }

    /**
     * Public, unlike its sibling setters, so other code can switch to the official plain servers
     * directly. It does what the official branch of setPlainAccess does, minus returning a host.
     */
    public static void setOffical(boolean isAbroad) {
        if (isAbroad) {
            HTTP_URL_PREFIX = HTTP_URL_ABROAD_PREFIX;
        } else {
            HTTP_URL_PREFIX = HTTP_URL_OFFICIAL_PREFIX;
        }
        setReflectValues();
    }

    private static void setPreRelease(boolean isAbroad) {
        if (isAbroad) {
            HTTP_URL_PREFIX = HTTP_URL_ABROAD_PRE_RELEASE_PREFIX;
        } else {
            HTTP_URL_PREFIX = HTTP_URL_PRE_RELEASE_PREFIX;
        }
        setReflectValues();
    }

    private static void setTempEnv(boolean isAbroad) {
        if (isAbroad) {
            HTTP_URL_PREFIX = HTTP_URL_ABROAD_TEMP_PREFIX;
        } else {
            HTTP_URL_PREFIX = HTTP_URL_TEMP_PREFIX;
        }
        setReflectValues();
    }

    private static void setExpEnv(boolean isAbroad) {
        if (isAbroad) {
            HTTP_URL_PREFIX = HTTP_URL_ABROAD_EXP_PREFIX;
        } else {
            HTTP_URL_PREFIX = HTTP_URL_EXP_PREFIX;
        }
        setReflectValues();
    }

    // Points the plain HTTP endpoints at the given environment and returns its TCP host.
    public static String setPlainAccess(String model, boolean isAbroad) {
        // Model matching is case-sensitive. A null model matches no branch, because equals is
        // called on the literal or constant, never on the model.
        if ("debug".equals(model)) {
            setDebug(isAbroad);
            return isAbroad ? "cs-test-usa.service.example" : "cs-test.service.example";
        } else if ("pre".equals(model)) {
            setPreRelease(isAbroad);
            return isAbroad ? "cs-pre-usa.service.example" : "cs-pre.service.example";
        } else if (CONNECT_MODEL_TEMP.equals(model)) {
            setTempEnv(isAbroad);
            return isAbroad ? "cs-usa-temp.service.example" : "cs-cn-temp.service.example";
        } else if (CONNECT_MODEL_OFFICIAL.equals(model)) {
            setOffical(isAbroad);
            return isAbroad ? "cs-usa.service.example" : "cs-cn.service.example";
        } else if (CONNECT_MODEL_EXP.equals(model)) {
            setExpEnv(isAbroad);
            // Both regions resolve to the same exp host, so isAbroad only affects which prefix
            // constant setExpEnv reads.
            return "cs-exp.service.example";
        }
        // An unrecognised or null model reaches here without calling any setter, so all URLs keep
        // their previous values while the China host is returned.
        return "cs-cn.service.example";
    }

    // Points the endpoints at the HTTPS servers of the given environment and returns its TCP host and SSL port.
    public static Pair<String, String> setSecurityAccess(String model, boolean isAbroad) {
        // These defaults are returned unchanged when the model matches no branch.
        String host = "cs-cn.service.example";
        String port = CONNECT_TCP_SSL_PORT;
        if ("debug".equals(model)) {
            if (isAbroad) {
                HTTP_URL_PREFIX = HTTPS_URL_ABROAD_TEST_PREFIX;
                host = "cs-test-usa.service.example";
            } else {
                HTTP_URL_PREFIX = HTTPS_URL_TEST_PREFIX;
                host = "cs-test.service.example";
            }
        } else if ("pre".equals(model)) {
            if (isAbroad) {
                HTTP_URL_PREFIX = HTTPS_URL_ABROAD_PRE_RELEASE_PREFIX;
                host = "cs-pre-usa.service.example";
                // Only the pre-release branches replace the default port, using their own SSL port
                // constants.
                port = CONNECT_TCP_PRE_Release_ABROAD_SSL_PORT;
            } else {
                HTTP_URL_PREFIX = HTTPS_URL_PRE_RELEASE_PREFIX;
                host = "cs-pre.service.example";
                port = CONNECT_TCP_PRE_Release_SSL_PORT;
            }
        } else if (CONNECT_MODEL_TEMP.equals(model)) {
            if (isAbroad) {
                HTTP_URL_PREFIX = HTTPS_URL_ABROAD_TEMP_PREFIX;
                host = "cs-usa-temp.service.example";
            } else {
                HTTP_URL_PREFIX = HTTPS_URL_TEMP_PREFIX;
                host = "cs-cn-temp.service.example";
            }
        } else if (CONNECT_MODEL_OFFICIAL.equals(model)) {
            if (isAbroad) {
                HTTP_URL_PREFIX = HTTPS_URL_ABROAD_PREFIX;
                host = "cs-usa.service.example";
            } else {
                HTTP_URL_PREFIX = HTTPS_URL_PREFIX;
                host = "cs-cn.service.example";
            }
        } else if (CONNECT_MODEL_EXP.equals(model)) {
            if (isAbroad) {
                HTTP_URL_PREFIX = HTTPS_URL_ABROAD_EXP_PREFIX;
                // Both regions resolve to the same exp host, as in setPlainAccess.
                host = "cs-exp.service.example";
            } else {
                HTTP_URL_PREFIX = HTTPS_URL_EXP_PREFIX;
                host = "cs-exp.service.example";
            }
        }
        // Runs on every path. For an unrecognised model the prefix is unchanged, yet the endpoints
        // are still rebuilt from whatever prefix was last set.
        setSecurityReflectValues();
        return new Pair<>(host, port);
    }

    /**
     * Covers a different set of URLs from setReflectValues. It adds HTTPS_AUTH_URL but leaves out
     * upload, rating, report, advise and uplog, which setSecurityAccessToken rebuilds with a
     * token. Until that call, those five keep their earlier values, possibly from another
     * environment.
     */
    private static void setSecurityReflectValues() {
        FILE_UPLOAD_HOST = HTTP_URL_PREFIX;
        HTTPS_AUTH_URL = HTTP_URL_PREFIX + "auth";
        HTTP_OBTAIN_OFFLINE_MESSAGES = HTTP_URL_PREFIX + "offmsgnum";
        HTTP_SUBMIT_APPEAL_HISTORY_URI = HTTP_URL_PREFIX + "appeal/history";
        HTTP_SUBMIT_REPORT_HISTORY_URI = HTTP_URL_PREFIX + "report/history";
        HTTP_SUBMIT_ADVISE_HISTORY_URI = HTTP_URL_PREFIX + "advise/history";
        HTTP_NETWORK_HISTORY_MESSAGE_URI = HTTP_URL_PREFIX + "chat/history";
        HTTP_SUBMIT_ADDITION_COMMENT_URI = HTTP_URL_PREFIX + "advise/reply";
        HTTP_SUBMIT_COMMENT_RATING_URI = HTTP_URL_PREFIX + "advise/reply/feedback";
        HTTP_SUBMIT_APPEAL_URI = HTTP_URL_PREFIX + "appeal";
        HTTP_GET_DYNAMIC_INFO_URI = HTTP_URL_PREFIX + "client/settings";
        HTTP_GET_SERVICE_COMPLAIN_REPLY = HTTP_URL_PREFIX + "appeal/tag";
    }

    public static void setSecurityAccessToken(String token) {
        FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload?token=" + token;
        HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating?token=" + token;
        HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report?token=" + token;
        HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise?token=" + token;
        HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog?token=" + token;
    }

    /**
     * Key names for stored configuration entries. Several repeat the text of other keys: appId,
     * avatarUri, and debug, which equals CONNECT_MODEL_DEBUG.
     */
    public static final String COLUMN_APPID = "appId";

    public static final String COLUMN_UPWD_CONFIG = "userPwd";

    public static final String COLUMN_UNAME_CONFIG = "userName";

    public static final String COLUMN_UNICKNAME_CONFIG = "nickName";

    public static final String COLUMN_UAVATAR_CONFIG = "avatarUri";

    public static final String COLUMN_TOKEN_CONFIG = "token";

    public static final String COLUMN_MODEL_CONFIG = "model";

    public static final String COLUMN_SECURITY_CONFIG = "securityURL";

    public static final String COLUMN_SESSIONID_CONFIG = "sessionId";

    public static final String COLUMN_STATIONID_CONFIG = "stationId";

    public static final String COLUMN_DEBUG_CONFIG = "debug";

    public static final String COLUMN_SSL_CONFIG = "ssl";

    public static final String COLUMN_CONTACT_CONFIG = "contactMode";

    public static final String COLUMN_SSLKEY_CONFIG = "sslKey";

    public static final String COLUMN_HOST_CONFIG = "host";

    public static final String COLUMN_PROT_CONFIG = "port";

    public static final String COLUMN_MENU_APPEAR_CONFIG = "apppear";

    public static final String COLUMN_QOS_CONFIG = "qos";

    public static final String COLUMN_RETAIN_CONFIG = "retain";

    public static final String COLUMN_GID_CONFIG = "gameId";

    public static final String COLUMN_SID_CONFIG = "siteId";

    public static final String COLUMN_TIMEOUT_CONFIG = "timeout";

    public static final String COLUMN_MENU_COMMENT_CONFIG = "comment";

    public static final String COLUMN_MENU_INFORM_CONFIG = "inform";

    public static final String COLUMN_KEEPALIVE_CONFIG = "keepalive";

    public static final String COLUMN_CLEANSESSION_CONFIG = "cleanSession";

    public static final String COLUMN_ROLE_CONFIG = "role";

    public static final String COLUMN_ABROAD_CONFIG = "abroad";

    public static final String COLUMN_LAN_CONFIG = "languageConfig";

    public static final String COLUMN_COMPLAIN_TIME_ORDER_CONFIG = "timeOrder";

    public static final String COLUMN_COMMENT_CONTROL_CONFIG = "commentShow";

    public static final String COLUMN_DEFAULT_CONTANT = "contant";

    public static final String COLUMN_LAN = "language";

    /**
     * Key name only; it holds no count.
     */
    public static final String COMMENT_RATE_NUM = "comment_rate_num";

    public static String DEFAULT_CONTANT = "";
}

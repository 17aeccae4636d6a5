/*
 * Declares the contract of an engine consulted at three points of a Volley request's life (start,
 * retry and response), each answering with an Action. It also defines the ErrorType codes that
 * strategies record when they fail. Callers reach the one shared engine through current().
 */
package com.calbedor.net.antihijack.engine;

import com.android.volley.Request;
import com.android.volley.toolbox.APMRecord;

import java.util.Map;

public abstract class AntiHijackEngine {
	public enum Action {
		RETRY, GIVENUP, NULL
    }

    /**
     * Each failure carries a group code and a detail code. The 110000 group holds detail codes
     * 110001 to 110021 for parse, hash, timeout, status, connection and SSL problems.
     * URL_INCORRECT uses 130000 with detail 0, and NULL (-1, -1) is the no-error value
     * AntiHijackStrategy starts with.
     */
    public enum ErrorType {
        NULL(-1,-1),
        PARSE_JSON_ERROR(110000, 110001),
        PARSE_BUSINESS_ERROR(110000, 110002),
        HASH_DISMATCH(110000, 110003),
        DATA_OVERDUE(110000, 110004),
        CONNECT_TIMEOUT(110000, 110005),
        NO_RESPONSE(110000, 110006),
        ERROR_STATUS(110000, 110007),
        REDIRECT(110000, 110008),
        NO_HASH(110000, 110009),
        NO_DATA(110000, 110010),
        NO_RESPONSE_CONTENT(110000, 110011),
        SOCKET_TIMEOUT(110000, 110012),
        BUSINESS_ERROR(110000, 110013),
        SSL_HANDSHAKE_TIMEOUT(110000, 110014),
        SSL_CERT_PATH_UNTRUSTED(110000, 110015),
        SSL_CERT_DATE_INVALID(110000, 110016),
        SSL_CERT_DATE_EXPIRED(110000, 110017),
        SSL_CERT_COMMON_ERROR(110000, 110018),
        SSL_HANDSHAKE_COMMON_ERROR(110000, 110019),
        SSL_HOSTNAME_DISMATCH(110000,110020),
        CONNECT_REFUSED(110000, 110021),
        URL_INCORRECT(130000, 0),
        ;
        private int mSupTypeCode;
        private int mTypeCode;

        private ErrorType(int supTypeCode, int typeCode) {
            mSupTypeCode = supTypeCode;
            mTypeCode = typeCode;
        }
        
        
        public int getSupTypeCode() {
			return mSupTypeCode;
		}
		
        public int getTypeCode() {
			return mTypeCode;
		}
    }

    /**
     * Created once when the class initializes, so every current() call returns the same object.
     */
    private static final AntiHijackEngine ANTI_HIJACK_ENGINE = new AntiHijackEngineImpl();

    public static AntiHijackEngine current() {
        return ANTI_HIJACK_ENGINE;
    }

    public abstract Action handleNetRequestStart(Request<?> request);
    public abstract Action handleNetRequestRetry(Request<?> request);
    public abstract Action handleNetResponse(Request<?> request, int statusCode, Map<String, String> responseHeaders
            , byte[] data, Exception exception, APMRecord apmRecord);
}

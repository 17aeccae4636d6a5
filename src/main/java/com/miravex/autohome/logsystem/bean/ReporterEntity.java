/*
 * Holds what a push message asks of the log system: collection flags, error types, and screenshot,
 * local log and video choices. All values start false or 0 until set. Of the eight, only
 * buryPointCollect and uploadLocalLog can be read back through this class.
 */
package com.miravex.autohome.logsystem.bean;

/**
 * What a push message asks of the log system (CommonUtils.parseReporter).
 */
public class ReporterEntity {
	/**
	 * Whether a push message asks for bury-point collection; false until set.
	 */
	private boolean buryPointCollect;
	/**
	 * Error type to collect; 0 until set.
	 */
	private int collectErrorType;
	/**
	 * Subtype within collectErrorType; 0 until set.
	 */
	private int collectSubErrorType;
	private boolean screenShot;
	private boolean screenShotUpload;
	private boolean uploadLocalLog;
	private boolean videoRecord;
	private boolean videoRecordUpload;

	public boolean isBuryPointCollect() {
		return buryPointCollect;
	}
	public void setBuryPointCollect(boolean buryPointCollect) {
		this.buryPointCollect = buryPointCollect;
	}
	public void setCollectErrorType(int collectErrorType) {
		this.collectErrorType = collectErrorType;
	}
	public void setCollectSubErrorType(int collectSubErrorType) {
		this.collectSubErrorType = collectSubErrorType;
	}
	public void setScreenShot(boolean screenShot) {
		this.screenShot = screenShot;
	}
	public void setScreenShotUpload(boolean screenShotUpload) {
		this.screenShotUpload = screenShotUpload;
	}
	/**
	 * Whether the push message asks to upload the local log files.
	 */
	public boolean isUploadLocalLog() {
		return uploadLocalLog;
	}
	public void setUploadLocalLog(boolean uploadLocalLog) {
		this.uploadLocalLog = uploadLocalLog;
	}
	public void setVideoRecord(boolean videoRecord) {
		this.videoRecord = videoRecord;
	}
	public void setVideoRecordUpload(boolean videoRecordUpload) {
		this.videoRecordUpload = videoRecordUpload;
	}
}

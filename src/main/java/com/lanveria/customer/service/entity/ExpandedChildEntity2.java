package com.lanveria.customer.service.entity;

import com.lanveria.customer.service.feedback.Reply;

import java.util.List;

/**
 * Plain holder of display strings for one child row; every field starts null and is set only
 * through its setter.
 */
public class ExpandedChildEntity2 {

	private String showNum;

	private String showId;

	private String showType;

	private String showContent;

	private String showCallBack;

	private String showEmail;

	private String showPhoneNum;

	/**
	 * Replies attached to this row; the list reference is stored and returned as given, so changes
	 * by the caller show through here.
	 */
	private List<Reply> replies;

	public List<Reply> getReplies() {
		return replies;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

	/**
	 * @return the showEmail
	 */
	public String getShowEmail() {
		return showEmail;
	}

	/**
	 * @param showEmail the showEmail to set
	 */
	public void setShowEmail(String showEmail) {
		this.showEmail = showEmail;
	}

	/**
	 * @return the showNum
	 */
	public String getShowNum() {
		return showNum;
	}

	/**
	 * @param showNum
	 *            the showNum to set
	 */
	public void setShowNum(String showNum) {
		this.showNum = showNum;
	}

	/**
	 * @return the showId
	 */
	public String getShowId() {
		return showId;
	}

	/**
	 * @param showId
	 *            the showId to set
	 */
	public void setShowId(String showId) {
		this.showId = showId;
	}

	/**
	 * @return the showType
	 */
	public String getShowType() {
		return showType;
	}

	/**
	 * @param showType
	 *            the showType to set
	 */
	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * @return the showContent
	 */
	public String getShowContent() {
		return showContent;
	}

	/**
	 * @param showContent
	 *            the showContent to set
	 */
	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}

	/**
	 * @return the showCallBack
	 */
	public String getShowCallBack() {
		return showCallBack;
	}

	/**
	 * @param showCallBack
	 *            the showCallBack to set
	 */
	public void setShowCallBack(String showCallBack) {
		this.showCallBack = showCallBack;
	}

	/**
	 * @return the showPhoneNum
	 */
	public String getShowPhoneNum() {
		return showPhoneNum;
	}

	/**
	 * @param showPhoneNum
	 *            the showPhoneNum to set
	 */
	public void setShowPhoneNum(String showPhoneNum) {
		this.showPhoneNum = showPhoneNum;
	}

	/**
	 * Labels the output "ExpandedChildEntity" without the 2, so log searches must use that name;
	 * the reply list prints through its own toString.
	 */
	@Override
	public String toString() {
		return "ExpandedChildEntity [showNum=" + showNum + ", showId="
				+ showId + ", showType=" + showType + ", showContent="
				+ showContent + ", showCallBack=" + showCallBack
				+ ", showEmail=" + showEmail + ", showPhoneNum=" + showPhoneNum
				+ ", addtionalDomain=" + replies + "]";
	}

}

/*
 * Callbacks for a live-room screen: share data, scheme parsing outcome, full and simple room info
 * results or failures, and an invalid-ticket notice.
 */
package com.calbedor.tvautohome.live;

public interface LiveRoomInfoView {
    void share(String imgUrl, String shareTitle, String shareUrl, String rid);
    void parserSchemeFail();
    void parserSchemeSuccess();
    void onRequestRoomInfoFail(String message);
    void onRequestRoomInfoSuccess(LiveRoomModel model);
    void onRequestSimpleRoomInfoFail(String message);
    void onRequestSimpleRoomInfoSuccess(LiveSimpleRoomModel model);
    void showUcTiketInvalidMessage();

}

package com.calbedor.tvautohome.live;

/**
 * Callbacks for a live room screen. Each request kind has its own fail/success pair.
 */
public interface LiveRoomInfoView {
    void share(java.lang.String imgUrl, java.lang.String shareTitle, java.lang.String shareUrl, java.lang.String rid);
    void parserSchemeFail();
    void parserSchemeSuccess();
    void onRequestRoomInfoFail(java.lang.String message);
    void onRequestRoomInfoSuccess(LiveRoomModel model);
    void onRequestSimpleRoomInfoFail(java.lang.String message);
    void onRequestSimpleRoomInfoSuccess(LiveSimpleRoomModel model);
    void showUcTiketInvalidMessage();

}

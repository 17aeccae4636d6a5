package com.calbedor.tvautohome.video;

/**
 * The review switch reply: {returncode, message, result: {isok, ismosaic}}.
 */
public class VideoCheckEntity {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int isok;
        private int ismosaic;

        public int getIsok() {
            return isok;
        }

        public int getIsmosaic() {
            return ismosaic;
        }
    }
}

/*
 * Holds one page of chat history: an offset string and the messages of that page.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * One page of chat history; offset is -1 when there is no more.
 */
public class ImMessage {
    /**
     * offset is a String, so the end-of-history check compares text with "-1" rather than a
     * number.
     */
    private String offset;
    private List<ListBean> list;

    public String getOffset() {
        return offset;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String msgid;
        private String sendid;
        private String data;
        private int type;
        private int ptype;
        /**
         * voice_length is a String here, unlike the int in ImOfflineResponse.RecordBean, so code
         * handling both must convert.
         */
        private String voice_length;
        private String created;

        public String getMsgid() {
            return msgid;
        }

        public String getSendid() {
            return sendid;
        }

        public String getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public int getPtype() {
            return ptype;
        }

        public String getVoice_length() {
            return voice_length;
        }

        public String getCreated() {
            return created;
        }
    }
}

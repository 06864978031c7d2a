package com.quararen.base.been;

import java.util.List;

/** One page of the homepage feed; offset is where the next page starts, 0 when there is none. */
public class HomepageBean {
    private List<UsersBean> users;
    private int offset;

    public List<UsersBean> getUsers() {
        return users;
    }

    public int getOffset() {
        return offset;
    }

    public static class UsersBean {
        private String face;
        private String nickname;

        public String getFace() {
            return face;
        }

        public String getNickname() {
            return nickname;
        }
    }
}

/*
 * Maps feedback categories to numeric codes and to display labels read from BaseActivity.instance,
 * and back again. Codes 1 to 5 and the five label getters belong to LOGIN through OTHER, while
 * EXCEPTION takes every other code or label and shows the hint label.
 */
package com.lanveria.customer.service.comments;

import com.lanveria.customer.service.activity.BaseActivity;

public enum CommentType {

    LOGIN {
        @Override
        public int getTypeCode() {
            return 1;
        }

        @Override
        public String toString() {
            // Each label is looked up on every call and never cached, so it follows whatever
            // BaseActivity.instance returns at that moment.
            return BaseActivity.instance.getCommentType1();
        }
    },
    PAY {
        @Override
        public int getTypeCode() {
            return 2;
        }

        @Override
        public String toString() {
            return BaseActivity.instance.getCommentType2();
        }
    },
    FAULT {
        @Override
        public int getTypeCode() {
            return 3;
        }

        @Override
        public String toString() {
            return BaseActivity.instance.getCommentType3();
        }
    },
    GAME {
        @Override
        public int getTypeCode() {
            return 4;
        }

        @Override
        public String toString() {
            return BaseActivity.instance.getCommentType4();
        }
    },
    OTHER {
        @Override
        public int getTypeCode() {
            return 5;
        }

        @Override
        public String toString() {
            return BaseActivity.instance.getCommentType5();
        }
    },
    EXCEPTION {
        @Override
        public int getTypeCode() {
            return 6;
        }

        @Override
        public String toString() {
            return BaseActivity.instance.getCommentTypeHint();
        }
    };

    /**
     * Each constant returns a fixed code, from 1 for LOGIN up to 6 for EXCEPTION.
     */
    public abstract int getTypeCode();

    /**
     * Any code outside 1 to 5 falls through to EXCEPTION, so fromCode(0), fromCode(6) and
     * fromCode(-1) all give EXCEPTION, and fromCode(c.getTypeCode()) returns c for each of the six
     * constants.
     */
    public static CommentType fromCode(int code) {
        if (code == 1) {
            return LOGIN;
        } else if (code == 2) {
            return PAY;
        } else if (code == 3) {
            return FAULT;
        } else if (code == 4) {
            return GAME;
        } else if (code == 5) {
            return OTHER;
        } else {
            return EXCEPTION;
        }
    }


    /**
     * Surrounding whitespace in the label is ignored, but the comparison is case-sensitive, and
     * label must not be null because trim() is called on it. The first of the five labels to match
     * wins, and a label that matches none of them returns EXCEPTION.
     */
    public static CommentType fromLabel(String label) {
        if (BaseActivity.instance.getCommentType1().equals(label.trim())) {
            return LOGIN;
        } else if (BaseActivity.instance.getCommentType2().equals(label.trim())) {
            return PAY;
        } else if (BaseActivity.instance.getCommentType3().equals(label.trim())) {
            return FAULT;
        } else if (BaseActivity.instance.getCommentType4().equals(label.trim())) {
            return GAME;
        } else if (BaseActivity.instance.getCommentType5().equals(label.trim())) {
            return OTHER;
        } else {
            return EXCEPTION;
        }
    }
}

/*
 * Adds two counts to User, bang_num and bang_apply_num, read and written through camel-case
 * accessors; being package-private, they are also visible to other classes in this package.
 */
package com.belvono.help.beans;

import java.io.Serializable;

public class UserDetail extends User implements Serializable {

    private static final long serialVersionUID = -6790388784082533342L;

    int bang_num;

    int bang_apply_num;

    public int getBangNum() {
        return bang_num;
    }

    public void setBangNum(int bang_num) {
        this.bang_num = bang_num;
    }

    public int getBangApplyNum() {
        return bang_apply_num;
    }

    public void setBangApplyNum(int bang_apply_num) {
        this.bang_apply_num = bang_apply_num;
    }
}

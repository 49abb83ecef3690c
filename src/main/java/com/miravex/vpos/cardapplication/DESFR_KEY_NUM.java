/*
 * Names the DESFire key numbers 0 through 15: master at 0, application keys 1 to 13, and free
 * access and deny access at 14 and 15; getId returns the number.
 */
package com.miravex.vpos.cardapplication;

public enum DESFR_KEY_NUM {
    DESFR_MASTER(0), DESFR_APP1(1), DESFR_APP2(2), DESFR_APP3(3), DESFR_APP4(4), DESFR_APP5(5), DESFR_APP6(
            6), DESFR_APP7(7), DESFR_APP8(
                    8), DESFR_APP9(9), DESFR_APP10(10), DESFR_APP11(11), DESFR_APP12(12), DESFR_APP13(
                            13), DESFR_FREE_ACCESS(14), DESFR_DENY_ACCESS(15);

    DESFR_KEY_NUM(int val) {
        id = val;
    }

    public int getId() {
        return id;
    }

    private int id;
}

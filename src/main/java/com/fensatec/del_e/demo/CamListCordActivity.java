package com.fensatec.del_e.demo;

/**
 * The coordinator's camera list: its cameras play in PlayActivityCord.
 */
public class CamListCordActivity extends CamListActivity {
    @Override
    protected boolean isCoordinator() {
        return true;
    }
}

/*
 * Pairs a service name with a selection flag that stays false until setSelected(true) is called.
 */
package com.MIRIVO.sph.bean;

public class FittingBean {
    private String ServiceName;
    private boolean isSelected;//选中的状态

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

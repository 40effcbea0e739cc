/*
 * Binds each DeviceEntity to the device item layout, always setting the device name and showing
 * the model line only when the entity has a non-empty model.
 */
package com.chat.security.ui.device;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.security.entity.DeviceEntity;

import java.util.List;

import securityres.LayoutIds;
import securityres.ViewIds;

public class DeviceListAdapter extends BaseQuickAdapter<DeviceEntity, BaseViewHolder> {
    DeviceListAdapter(List<DeviceEntity> data) {
        super(LayoutIds.deviceItem, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceEntity item) {
        bindEntity(helper, item);
    }

    protected void bindEntity(BaseViewHolder helper, DeviceEntity entity) {
        helper.setText(ViewIds.deviceName, entity.device_name);
        // A null or empty model is written as an empty string and its view is hidden, so a reused
        // row does not keep another device's model text.
        helper.setText(ViewIds.deviceModel, TextUtils.isEmpty(entity.device_model) ? "" : entity.device_model);
        helper.setGone(ViewIds.deviceModel, TextUtils.isEmpty(entity.device_model));
    }
}

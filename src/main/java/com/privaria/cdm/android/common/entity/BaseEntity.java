/*
 * Shared server-side fields for synced records, with helpers that write them to a Parcel and read
 * them back in a fixed order.
 */
package com.privaria.cdm.android.common.entity;

import android.os.Parcel;

import com.privaria.cmdpatient.model.BaseModel;

/**
 * 服务器实体的基类：服务器id、删除标记、服务器最后修改时间（毫秒）
 */
public class BaseEntity extends BaseModel {
	protected long id;
	protected boolean deleteFlag;
	protected long updateTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	protected void writeBase(Parcel dest) {
		dest.writeLong(id);
		// The boolean is written as int 1 or 0, and readBase must read long, int, long in this
		// same order.
		dest.writeInt(deleteFlag ? 1 : 0);
		dest.writeLong(updateTime);
	}

	protected void readBase(Parcel in) {
		id = in.readLong();
		deleteFlag = in.readInt() == 1;
		updateTime = in.readLong();
	}
}

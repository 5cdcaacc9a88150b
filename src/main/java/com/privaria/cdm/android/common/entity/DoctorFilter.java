/*
 * Name and paging criteria for a doctor search; RestClient sends all three as query parameters,
 * and a null name goes out as an empty name.
 */
package com.privaria.cdm.android.common.entity;

/**
 * 医生查询条件：名字，起始位置，条数
 */
public class DoctorFilter {
	private String name;
	private int offset;
	private int rows;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}
}

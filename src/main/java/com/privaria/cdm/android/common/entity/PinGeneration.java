/*
 * Holds a phone number and a flag for whether to check that the number already exists. Extending
 * BaseModel lets HttpUtils.requestByPost serialize it with Gson into a JSON body.
 */
package com.privaria.cdm.android.common.entity;

import com.privaria.cmdpatient.model.BaseModel;

public class PinGeneration extends BaseModel{
	//手机号码
	private String phonecell;
	
	//检查该手机号是否已经存在，默认为fales
	private boolean checkPhonecell;

	/**
	 * There is no no-argument constructor, so every caller must pass the check flag explicitly.
	 */
	public PinGeneration(String phonecell, boolean checkPhonecell) {
		this.phonecell = phonecell;
		this.checkPhonecell = checkPhonecell;
	}

	public String getPhonecell() {
		return phonecell;
	}

	public void setPhonecell(String phonecell) {
		this.phonecell = phonecell;
	}

	public boolean isCheckPhonecell() {
		return checkPhonecell;
	}

	public void setCheckPhonecell(boolean checkPhonecell) {
		this.checkPhonecell = checkPhonecell;
	}

	@Override
	public String toString() {
		return "PinGeneration [phonecell=" + phonecell + ", checkPhonecell="
				+ checkPhonecell + "]";
	}
	
	

}

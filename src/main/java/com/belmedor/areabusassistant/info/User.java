/*
 * Plain holder of a custom-bus rider's name, ID card number, phone and sex, all as public fields.
 */
package com.belmedor.areabusassistant.info;

/**
 * @descrpiton 定制公交用户信息
 * 
 * 
 */
public class User {

	public String realName;
	public String cardNo;
	public String telphone;
	public int sex;// 1或0

}

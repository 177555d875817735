/*
 * Serializable holder for two per-user flags.
 */
package com.solvonex.dualparallel.bean;

import java.io.Serializable;

public class UserModel implements Serializable {
	public boolean isChangeName;//用户是否改名
	public boolean isProtect;
	
}

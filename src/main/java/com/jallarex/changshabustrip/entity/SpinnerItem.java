package com.jallarex.changshabustrip.entity;

/**
 * 下拉框选项：ID和显示的名称
 */
public class SpinnerItem {
	private int ID;
	private String Name;

	public SpinnerItem(int id, String name) {
		ID = id;
		Name = name;
	}

	public int GetID() {
		return ID;
	}

	@Override
	public String toString() {
		return Name;
	}
}

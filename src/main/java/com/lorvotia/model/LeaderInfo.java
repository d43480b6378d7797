/*
 * Ten public int counters, one per listed state, plus a copy method that returns a separate
 * snapshot of them.
 */
package com.lorvotia.model;

public class LeaderInfo {
	public int business;//已签单
    public int entering;//录入中
    public int file;//未解锁数量
    public int improving;//完善中
    public int noapproval;//未审批签单
    public int nobusiness;//未签单
    public int order;//延单
    public int pending;//待完成
    public int fail;//失败
    public int nofile;//未创建档案
	
	/**
	 * Copies each of the ten counters into a new instance; since all are ints, later changes to
	 * either object leave the other untouched, and a field added to the class must be added here
	 * or its copy stays 0.
	 */
	public LeaderInfo copy(){
		LeaderInfo temp = new LeaderInfo();
		temp.business = business;
    	temp.entering = entering;
    	temp.file = file;
    	temp.improving = improving;
    	temp.noapproval = noapproval;
    	temp.nobusiness = nobusiness;
    	temp.order = order;
    	temp.pending = pending;
    	temp.fail = fail;
    	temp.nofile = nofile;
		return temp;
	}
}

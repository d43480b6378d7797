/*
 * Fourteen public int counters grouped by scope, data kind and offer. copy carries all fourteen
 * into a new object. toString prints only the first twelve in declaration order, leaving out fail
 * and saIntoCount.
 */
package com.lorvotia.model;

public class NormalInfo {
	//com代表公司，dept代表部门，group代表组
    public int com; 
    public int dept; 
    public int group; 
    public int improving; 
    public int noapproval; 
    public int nobusiness; 
    public int nofile; 
    //data代表数据,file代表跟单,order代表个人合同 
    public int data; 
    public int file; 
    public int order; 
    
    /**
     * These two counters sit outside the grouped ones above but are handled the same way by copy
     * and toString.
     */
    public int offerinto; 
    public int offerbusiness; 
    
    public int fail;
    
    public int saIntoCount;

    
	/**
	 * Field-by-field copy into a new instance. Every field is an int, so the result is fully
	 * independent, and a field added to the class must also be added here or its copy stays 0.
	 */
	public NormalInfo copy(){
		NormalInfo temp = new NormalInfo(); 
	    temp.com = com; 
	    temp.dept = dept; 
	    temp.group = group; 
	    temp.improving = improving; 
	    temp.noapproval = noapproval; 
	    temp.nobusiness = nobusiness; 
	    temp.nofile = nofile; 
	    temp.data = data; 
	    temp.file = file; 
	    temp.order = order; 
	    temp.offerinto = offerinto; 
	    temp.offerbusiness = offerbusiness; 
		temp.fail = fail;
		
		temp.saIntoCount = saIntoCount;
		return temp;
	}
	/**
	 * Stops at offerbusiness, so fail and saIntoCount never appear in this text even when nonzero.
	 */
	@Override
	public String toString() {
		return "NormalInfo [com=" + com + ", dept=" + dept + ", group=" + group
				+ ", improving=" + improving + ", noapproval=" + noapproval
				+ ", nobusiness=" + nobusiness + ", nofile=" + nofile
				+ ", data=" + data + ", file=" + file + ", order=" + order
				+ ", offerinto=" + offerinto + ", offerbusiness="
				+ offerbusiness + "]";
	}
	
}

/*
 * Creates one instance of each of three DAO classes when the class is initialised and returns that
 * same instance to every caller.
 */
package net.quatenex.szxy.zjcu.android.db;

/**
 * 创建所有的DAO对象
 * 
 */
public abstract class DaoFactory {

    private static final MpModuleMiningDao mpModuleMiningDao = new MpModuleMiningDao();
    
    private static final ClassShareDaoAdapter classShareDaoAdapter = new ClassShareDaoAdapter();

    private static final ElecGrowDaoAdapter elecGrowDaoAdapter = new ElecGrowDaoAdapter();
    
    public static MpModuleMiningDao getMpmoduleminingdao() {
        return mpModuleMiningDao;
    }
    public static ClassShareDaoAdapter getClassShareDaoAdapter() {
    	return classShareDaoAdapter;
    }
	public static ElecGrowDaoAdapter getElecGrowDaoAdapter() {
		return elecGrowDaoAdapter;
	}

    
}

/*
 * Shared access point for stored ElecGrow records. Every call goes straight to the DAO adapter
 * from DaoFactory.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.zjcu.android.db.DaoFactory;
import net.quatenex.szxy.zjcu.android.entity.ElecGrow;

public class ElecGrowModel {
    private Context context;

    private final static ElecGrowModel elecGrowModelInstance = new ElecGrowModel();

    /**
     * Returns the single shared instance, first replacing its stored context when a different one
     * is passed. The instance therefore holds the context of the most recent caller.
     */
    public static ElecGrowModel instance(Context context){
        if(elecGrowModelInstance.context != context){
            elecGrowModelInstance.context = context;
        }
        return elecGrowModelInstance;
    }

    public void addBatchElecGrow(List<ElecGrow> elecGroes){
        DaoFactory.getElecGrowDaoAdapter().addBatchElecGrow(elecGroes);
    }

    public void addElecGrow(ElecGrow elecGrow){
        DaoFactory.getElecGrowDaoAdapter().addElecGrow(elecGrow);
    }

    public List<ElecGrow> getElecGrowByAccountId(String accountId){
        return DaoFactory.getElecGrowDaoAdapter().getElecGrowByAccountId(accountId);
    }


    /**
     * Removes the records for the account id. The boolean result comes from the adapter.
     */
    public boolean deleterElecGrow(String accountId){
       return DaoFactory.getElecGrowDaoAdapter().deleteElecGrow(accountId);
    }
}

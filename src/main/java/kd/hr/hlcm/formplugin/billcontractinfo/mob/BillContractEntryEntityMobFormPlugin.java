/*
 * Mobile plugin for the contract entry rows. When 'issignother' is switched on and the entry holds
 * exactly one row without an id, it fills that row with defaults: the start date copied from the
 * header, an other-protocol number, the current user as operator and the current time as operation
 * date.
 */
package kd.hr.hlcm.formplugin.billcontractinfo.mob;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;

public class BillContractEntryEntityMobFormPlugin extends HRDataBaseEdit {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Reads only the first element of the change set. Switching the flag off, or setting it to
        // null, does nothing.
        if ("issignother".equals(propertyName)) {
            Boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
            if (Boolean.TRUE.equals(newValue)) {
                setEntryDefaultValueForNewRow();
            }
        }
    }

    /**
     * Runs only on a single row whose id is still 0. Zero rows, several rows, or a row that
     * already has an id all skip the defaults, so existing row values are not overwritten.
     */
    private void setEntryDefaultValueForNewRow() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity == null || entryEntity.size() != 1) {
            return;
        }
        DynamicObject row = entryEntity.get(0);
        long rowId = row.getLong("id");
        if (rowId != 0L) {
            return;
        }
        // Index 0 is the only row, as the size check above guarantees.
        int rowIndex = 0;
        this.getModel().setValue("entrystartdate", this.getModel().getValue("startdate"), rowIndex);
        ContractSignUtils.setOtherProtocolNumberForEntity(this.getView(), rowIndex);
        this.getModel().setValue("opperson", RequestContext.get().getCurrUserId(), rowIndex);
        this.getModel().setValue("opdate", new Date(), rowIndex);
        this.getModel().updateCache();
    }

}

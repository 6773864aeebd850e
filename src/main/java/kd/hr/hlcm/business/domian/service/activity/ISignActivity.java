/*
 * Services of the sign activities (hlcm_activity rows) of sign applications: ending the activity
 * instance of a stopped bill in the activity service, the employee of each of some activities,
 * and the progress of a bill through the activities of its sign way.
 */
package kd.hr.hlcm.business.domian.service.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 签署活动服务
 */
public final class ISignActivity {

    private static final ISignActivity INSTANCE = new ISignActivity();

    private ISignActivity() {
    }

    public static ISignActivity getInstance() {
        return INSTANCE;
    }

    /**
     * 终止单据当前的活动实例（单据没有活动实例时不处理）
     */
    public void terminateActivity(DynamicObject signBill) {
        // A zero id is taken to mean the bill has no activity instance, and then nothing is sent.
        long activityInsId = signBill.getLong("activityins");
        if (activityInsId != 0L) {
            // Ends the instance through the hrcs IHRCSActivityService terminateActivityIns call,
            // passing only the instance id. The bill itself is not changed here.
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "terminateActivityIns",
                new Object[] {activityInsId});
        }
    }

    /**
     * 签署活动及其签署单据的员工姓名、工号（signapply.empname、signapply.empnumber）
     */
    public DynamicObject[] getSignActivityEmployInfoByActivityId(Set<Long> activityIds) {
        // One row for each activity id found; ids without an hlcm_activity row are simply absent.
        return HLCMCommonRepository.queryDynamicObjects("hlcm_activity", "id,signapply.empname,signapply.empnumber",
            new QFilter[] {new QFilter("id", "in", activityIds)});
    }

    /**
     * 单据签署方式下的各签署活动（纸质：发起、完成、验证；电子：发起、确认、员工签署、公司签署、验证），
     * 按流程顺序各一项：activity.id 总有值；单据已到达该活动时带签署活动的 id、deadline 及活动实例的
     * activityins.id、activityins.taskstatus、activityins.createtime、activityins.handletime
     */
    public List<Map<String, Object>> getSignActivitiesByBillId(Long billId) {
        DynamicObject bill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", "signway", billId);
        // The electronic sign way selects the E_ constants of SignTabEnum. Any other sign way, or
        // a bill that is not found, falls back to the P_ ones.
        String prefix = bill != null && SignWayEnum.ELECTRONIC.getCombKey().equals(bill.getString("signway")) ? "E_" : "P_";
        // All activity rows of the bill are read once, then matched to each tab in memory below.
        DynamicObject[] rows = HLCMCommonRepository.queryDynamicObjects("hlcm_activity",
            "id,deadline,activityins.id,activityins.activity.id,activityins.taskstatus,activityins.createtime,activityins.handletime",
            new QFilter[] {new QFilter("signapply", "=", billId)});
        List<Map<String, Object>> activities = new ArrayList<>();
        // values() keeps declaration order, which gives the process order of the returned list.
        for (SignTabEnum tab : SignTabEnum.values()) {
            // Tabs without an activity id, and tabs of the other sign way, are left out.
            if (tab.getActivityId() == null || !tab.name().startsWith(prefix)) {
                continue;
            }
            Map<String, Object> activity = new HashMap<>();
            // Every map carries activity.id, so a step the bill has not reached appears with only
            // this key.
            activity.put("activity.id", tab.getActivityId());
            // 同一活动有多条时取最后一条（重新发起后的活动）
            Arrays.stream(rows).filter(row -> tab.getActivityId() == row.getLong("activityins.activity.id"))
                .reduce((first, second) -> second).ifPresent(row -> {
                    // getPkValue is the hlcm_activity row's id, separate from the instance id
                    // stored under activityins.id.
                    activity.put("id", row.getPkValue());
                    activity.put("deadline", row.getDate("deadline"));
                    activity.put("activityins.id", row.getLong("activityins.id"));
                    activity.put("activityins.taskstatus", row.getString("activityins.taskstatus"));
                    activity.put("activityins.createtime", row.getDate("activityins.createtime"));
                    activity.put("activityins.handletime", row.getDate("activityins.handletime"));
                });
            // The map is added whether a row matched or not, so the list length depends only on
            // the sign way.
            activities.add(activity);
        }
        return activities;
    }
}

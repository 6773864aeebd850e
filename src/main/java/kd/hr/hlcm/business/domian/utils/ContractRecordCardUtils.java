/*
 * Shows the record cards of a contract file page: one contract record card for each contract or
 * protocol of the same employee that passes the user's data rule, newest first, embedded in the
 * page's history panels. The record card is given the contract's head values as parameters.
 */
package kd.hr.hlcm.business.domian.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * 合同记录卡片工具
 */
public final class ContractRecordCardUtils {

    private static final ContractRecordCardUtils INSTANCE = new ContractRecordCardUtils();

    /** 合同记录卡片页面 */
    private static final String RECORD_CARD_FORM = "hlcm_contractrecordcard";

    private ContractRecordCardUtils() {
    }

    public static ContractRecordCardUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 劳动合同履历
     */
    public void showHisCardList(IFormView view, QFilter dataRule) {
        // Fills the labour contract history panel with CON records only.
        showCards(view, dataRule, "hiscardflex", ProtocolTypeEnum.CON.getCombKey());
    }

    /**
     * 员工协议、非员工协议履历
     */
    public void showOtherHisCardList(IFormView view, QFilter dataRule) {
        // Employee and other protocols go together into one panel: both YG and FS types.
        showCards(view, dataRule, "otherhiscardflex", ProtocolTypeEnum.YG.getCombKey(), ProtocolTypeEnum.FS.getCombKey());
    }

    /**
     * 非员工协议所属的主协议（劳动合同、员工协议）
     */
    public void showMainContractList(IFormView view, QFilter dataRule) {
        // Lists CON and YG records, the types a non-employee protocol can belong to.
        showCards(view, dataRule, "maincontractflex", ProtocolTypeEnum.CON.getCombKey(), ProtocolTypeEnum.YG.getCombKey());
    }

    /**
     * Queries the employee's other contracts, sorts them newest first, shows or hides the panel,
     * then opens one card per contract inside that panel.
     */
    private void showCards(IFormView view, QFilter dataRule, String panelKey, String... protocolTypes) {
        DynamicObject record = view.getModel().getDataEntity();
        // The employee filter uses the record's employee id; the id not-equals filter keeps the
        // record being viewed out of its own history.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("employee", QCP.equals, record.getLong("employee")),
            new QFilter("protocoltype", QCP.in, Arrays.asList(protocolTypes)), new QFilter("id", QCP.not_equals, record.getPkValue())));
        // A null data rule adds no restriction, so every matching contract of the employee is
        // shown.
        if (dataRule != null) {
            filters.add(dataRule);
        }
        DynamicObject[] contracts = CommonRepository.query("hlcm_contract",
            "number,contractstatus,contracttype,actualsigncompany,periodtype,startdate,planenddate,enddate",
            filters.toArray(new QFilter[0]));
        // Descending by start date, since b is passed first; contracts without a start date sort
        // last. Example: comparing a with no start date against b with one gives compareDates(b's
        // date, null) = 1, so a goes after b.
        Arrays.sort(contracts, (a, b) -> compareDates(b.getDate("startdate"), a.getDate("startdate")));
        // Runs before the loop, so an empty result hides the panel and no card is opened.
        view.setVisible(contracts.length > 0, panelKey);
        for (DynamicObject contract : contracts) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(RECORD_CARD_FORM);
            // Each card is embedded in the panel named by panelKey, not opened as a separate
            // window; the cards appear in the sorted order.
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(panelKey);
            // The status is passed twice: as its localized option name for display and, below, as
            // the raw code in contractStatusCode.
            parameter.setCustomParam("contractstatus", ComboUtils.getComboOptionLocaleName(contract, "contractstatus"));
            parameter.setCustomParam("contractStatusCode", contract.getString("contractstatus"));
            parameter.setCustomParam("contractNumber", contract.getString("number"));
            // The contract type and signing company are passed as names, not ids.
            parameter.setCustomParam("contracttype", contract.getString("contracttype.name"));
            parameter.setCustomParam("actualsigncompany", contract.getString("actualsigncompany.name"));
            parameter.setCustomParam("periodtype", ComboUtils.getComboOptionLocaleName(contract, "periodtype"));
            parameter.setCustomParam("startdate", format(contract.getDate("startdate")));
            parameter.setCustomParam("planenddate", format(contract.getDate("planenddate")));
            parameter.setCustomParam("enddate", format(contract.getDate("enddate")));
            view.showForm(parameter);
        }
    }

    private static int compareDates(Date left, Date right) {
        // A null date counts as earlier than any date and equal to another null; two non-null
        // dates use Date.compareTo.
        return left == null ? (right == null ? 0 : -1) : right == null ? 1 : left.compareTo(right);
    }

    private static String format(Date date) {
        // A null date gives a null parameter; other dates become a four-digit year, two-digit
        // month and two-digit day joined by hyphens.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}

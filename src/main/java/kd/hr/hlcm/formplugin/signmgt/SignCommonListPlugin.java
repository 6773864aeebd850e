/*
 * Drives the signing list's row link and its remaining-time column. A link click replaces the
 * default handling by reloading the clicked record from hlcm_signmanagebase and opening it
 * read-only in a new main tab, on a form picked from its sign way and business status. The
 * remaintime cell is formatted per row from the deadline and handle status.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.Date;
import java.util.Locale;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ElectricSignFormIdEnum;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 签署列表通用插件类
 */
public final class SignCommonListPlugin extends HRDataBaseList {

	/**
	 * @see kd.hr.hbp.formplugin.web.HRDataBaseList#billListHyperLinkClick(kd.bos.form.events.
	 *      HyperLinkClickArgs)
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Cancelling stops the platform's default link handling, so only the form built below
		// opens.
		args.setCancel(true);
		// 单据主键
		Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow()
				.getPrimaryKeyValue();
		DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase",
				"signway,empname,protocoltype,businessstatus", primaryKeyValue);
		// A key with no matching record opens nothing.
		if (signDy == null) {
			return;
		}
		String businessStatus = signDy.getString("businessstatus");
		String name = signDy.getString("empname");
		String protocolType = signDy.getString("protocoltype");
		String signWay = signDy.getString("signway");
		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setPkId(primaryKeyValue);
		// The caption fills the two numbered slots of the resource string with the localized
		// protocol-type label and the employee name.
		String caption = String.format(Locale.ROOT,
				ResManager.loadKDString("%1$s签署：%2$s", "SignCommonListPlugin_0", "hr-hlcm-formplugin"),
				ProtocolTypeEnum.loadKDStringByKey(protocolType), name);
		billShowParameter.setCaption(caption);
		// "2" 为纸质签署
		if (HRStringUtils.equals("2", signWay)) {
			billShowParameter.setFormId(PaperSignFormIdEnum.getFormIdByStatus(businessStatus));
		} else {
			// Any sign way other than "2", null included, takes the electronic-sign form for the
			// status.
			billShowParameter.setFormId(ElectricSignFormIdEnum.getFormIdByStatus(businessStatus));
		}
		billShowParameter.setStatus(OperationStatus.VIEW);
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// The id joins the list's page id, the chosen form id, the key's hash and the current user
		// id, so the same user opening the same record from this list gets the same id.
		String pageId = String.format(Locale.ROOT, "%s_%s_%d_%d", getView().getPageId(), billShowParameter.getFormId(),
				primaryKeyValue.hashCode(), RequestContext.get().getCurrUserId());
		billShowParameter.setPageId(pageId);
		getView().showForm(billShowParameter);

	}

	/**
	 * 格式化剩余时间列：仅对处理状态为 "2" 且有截止日期的行显示剩余时间
	 */
	public void packageData(PackageDataEvent evt) {
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
		String fieldKey = columnDesc.getFieldKey();
		if (HRStringUtils.equals(fieldKey, "remaintime")) {
			DynamicObject rowDy = evt.getRowData();
			Date deadLine = rowDy.getDate("deadline");
			String status = null;
			try {
				// Any failure reading handlestatus is rethrown as a system-error KDException.
				status = rowDy.getString("handlestatus");
			} catch (Exception e) {
				throw new KDException(e, BosErrorCode.systemError);
			}
			// A null deadline, or any status other than "2", leaves the cell empty.
			if (deadLine != null && HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), status)) {
				evt.setFormatValue(DateUtil.getDateDiff(new Date(), deadLine));
			} else {
				evt.setFormatValue("");
			}
		}
	}
}

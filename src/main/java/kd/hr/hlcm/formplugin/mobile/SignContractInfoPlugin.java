/*
 * Shows the employee's sign bill (labour company, employee and contract term) and drives the sign
 * and preview actions. init caches the bill and a multi-contract flag on the plugin instance and
 * loads only while signBill is null. Every handler calls init first, so later handlers reuse the
 * first load. beforeBindData fills the labels, embeds a contract list for multi-contract bills,
 * and sets button visibility from the business status. afterBindData binds the attachment panel.
 * afterDoOperation routes "tosign" to batch signing, a hand-sign URL or a status message, and
 * routes "viewcontract" to the pre-signed document.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.HLCMExceptionUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @desc 签署信息单据动态表单插件
 */
public final class SignContractInfoPlugin extends AbstractMobBillPlugIn {
	private static final Log LOGGER = LogFactory.getLog(SignContractInfoPlugin.class);

	private static final String UNIFIEDCODE = "unifiedcode";
	private static final String REPRESENTATIVE = "representative";
	private static final String ADDRESS = "address";
	private static final String COMPANYPHONE = "companyphone";
	private static final String CONTACTNUMBER = "contactnumber";
	private static final String PERIOD_UNIT = "periodunit";

	/**
	 * Current user's sign bill, null until the first init call.
	 */
	private DynamicObject signBill;
	/**
	 * True when the bill has more than one entry row, meaning several contracts are signed
	 * together.
	 */
	private boolean isMultiFile;

	/**
	 * Once signBill is set, later calls do nothing even if the id parameter differs.
	 */
	private void init(FormShowParameter formShowParameter) {
		String id = (String) formShowParameter.getCustomParam("id");
		if (signBill == null) {
			this.signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
			this.isMultiFile = this.signBill.getDynamicObjectCollection("entryentity").size() > 1;
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter formShowParameter = e.getFormShowParameter();
		formShowParameter.setHasRight(true);
		// Loading here lets the caption depend on the contract count before the form is shown.
		init(formShowParameter);
		// 签署多份合同时，更改标题
		if (this.isMultiFile) {
			String caption = ResManager.loadKDString("待签署劳动合同和协议", "SignContractInfoPlugin_5", "hr-hlcm-formplugin");
			formShowParameter.setCaption(caption);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView formView = getView();
		// Both buttons start hidden so they stay hidden if anything below throws. The catch hides
		// them again.
		formView.setVisible(Boolean.FALSE, new String[] { "tosign", "viewcontract" });
		try {
			init(formView.getFormShowParameter());

			// With several contracts, the single-contract panel is hidden and the contract list
			// form is embedded in flexpanelap81. That form receives the bill id and isToSign
			// "true".
			if (this.isMultiFile) {
				formView.setVisible(Boolean.FALSE, new String[] { "flexpanelap1" });
				formView.setVisible(Boolean.TRUE, new String[] { "flexpanelap81" });

				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				OpenStyle openStyle = new OpenStyle();
				openStyle.setShowType(ShowType.InContainer);
				openStyle.setTargetKey("flexpanelap81");
				showParameter.setOpenStyle(openStyle);
				showParameter.setFormId("hlcm_contractinformation");
				showParameter.setCustomParam("id", this.signBill.getLong("id"));
				showParameter.setCustomParam("isToSign", Boolean.TRUE.toString());
				getView().showForm(showParameter);
			} else {
				formView.setVisible(Boolean.TRUE, new String[] { "flexpanelap1" });
				formView.setVisible(Boolean.FALSE, new String[] { "flexpanelap81" });
			}
			String businessStatus = this.signBill.getString("businessstatus");
			// The first entry row supplies the pre-signed document URL and the isdone flag, even
			// when there are several contracts. An empty entry collection makes get(0) throw, and
			// the catch below handles it.
			DynamicObject contract = this.signBill.getDynamicObjectCollection("entryentity").get(0);
			String preSignDocUrl = contract.getString("presigndocurl");
			// Counts rows not yet signed successfully. For example, with three rows and one
			// signed, the label shows 2.
			long count = this.signBill.getDynamicObjectCollection("entryentity").stream()
					.filter(entryRow -> !HRStringUtils.equals(
							entryRow.getString("entryempsignstatus"),
							EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue()))
					.count();
			setLabelText("count", count);
			// 劳务公司信息
			DynamicObject actualSignCompany = this.signBill.getDynamicObject("actualsigncompany");
			setLabelText("actualsigncompany", actualSignCompany.getString("name"));
			setLabelText(UNIFIEDCODE, actualSignCompany.getString(UNIFIEDCODE));
			setLabelText(REPRESENTATIVE, actualSignCompany.getString(REPRESENTATIVE));
			setLabelText(ADDRESS, actualSignCompany.getString(ADDRESS));
			// The companyphone label is filled from the company's contactnumber field.
			setLabelText(COMPANYPHONE, actualSignCompany.getString(CONTACTNUMBER));
			// 员工信息
			setLabelText("empname", this.signBill.getString("empname"));
			// 证件类型
			DynamicObject cardType = this.signBill.getDynamicObject("cardtype");
			// A bill without a card type shows "-" instead of failing on the null.
			setLabelText("cardtype", HRObjectUtils.isEmpty(cardType) ? "-" : cardType.getString("name"));
			setLabelText("cardnumber", this.signBill.getString("cardnumber"));
			setLabelText("householdregister", this.signBill.getString("householdregister"));
			setLabelText("residentialaddress", this.signBill.getString("residentialaddress"));
			setLabelText("empphone", this.signBill.getString("empphone"));
			// 合同信息
			setLabelText("periodtype", this.signBill.getDynamicObject("periodtype").getString("name"));
			setLabelText("startdate", this.signBill.getDate("startdate"));
			Date endDate = this.signBill.getDate("enddate");
			setLabelText("enddate", endDate);
			setLabelText(PERIOD_UNIT, ComboUtils.getComboOptionLocaleName(this.signBill, PERIOD_UNIT));
			// The period appears only when there is an end date. It is rounded to one decimal with
			// HALF_DOWN, so 2.25 becomes 2.2 and 2.26 becomes 2.3, and zero prints as "0" rather
			// than "0.0". Without an end date, the unit label is hidden and the period shows "-".
			if (endDate != null) {
				BigDecimal period = this.signBill.getBigDecimal("period").setScale(1, RoundingMode.HALF_DOWN);
				if (period.compareTo(BigDecimal.ZERO) == 0) {
					setLabelText("period", "0");
				} else {
					setLabelText("period", period);
				}
			} else {
				formView.setVisible(Boolean.FALSE, new String[] { PERIOD_UNIT });
				setLabelText("period", "-");
			}
			// 电子签按钮、预览合同按钮可见性
			boolean toSignVisible = HRStringUtils.equals(businessStatus, BusinessStatusEnum.PSIGN.getCombKey())
					|| (HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey())
							&& !HRStringUtils.isEmpty(preSignDocUrl));
			LOGGER.info("SignContractInfoPlugin#businessStatus={},toSignVisible={}", businessStatus, toSignVisible);
			if (toSignVisible) {
				formView.setVisible(Boolean.TRUE, new String[] { "tosign" });
			} else {
				boolean viewContractVisible = contract.getBoolean("isdone")
						&& !HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey());
				formView.setVisible(viewContractVisible, new String[] { "viewcontract" });
			}
		} catch (Exception exception) {
			LOGGER.error(exception.getMessage(), exception);
			formView.setVisible(Boolean.FALSE, new String[] { "tosign", "viewcontract" });
			if (exception instanceof KDException) {
				formView.showErrorNotification(exception.getMessage());
			} else {
				formView.showErrorNotification(
						ResManager.loadKDString("系统异常，请联系系统管理员。", "SignContractInfoPlugin_2", "hr-hlcm-formplugin"));
			}
			throw new KDException(exception, BosErrorCode.systemError);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String id = (String) formShowParameter.getCustomParam("id");
		init(formShowParameter);
		String businessStatus = this.signBill.getString("businessstatus");
		DynamicObjectCollection entryEntity = this.signBill.getDynamicObjectCollection("entryentity");
		// With no entry rows, the attachment panel's visibility stays as it is and the cancel-type
		// check is skipped.
		if (entryEntity.isEmpty()) {
			return;
		}
		DynamicObject contract = entryEntity.get(0);
		// Same rule as the preview button: the first contract must be done and the bill must not
		// be stopped.
		boolean attachmentVisible = contract.getBoolean("isdone")
				&& !HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey());
		getView().setVisible(attachmentVisible, new String[] { "attachmentpanelap" });
		if (attachmentVisible) {
			AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanelap");
			AttachmentUtils.bindAttachment(attachmentPanel, "hlcm_signattachment", id);
		}

		try {
			// A failure while hiding the panel is logged and rethrown as a system error.
			if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), this.signBill.getString("businesstype"))) {
				// 业务类型为4时隐藏该面板
				this.getView().setVisible(Boolean.FALSE, "flexpanelap21");
			}
		} catch (Exception exe) {
			LOGGER.error("setFlexInvisible.fail", exe);
			throw new KDException(exe, BosErrorCode.systemError);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// 操作未成功时不处理
		if (null == args.getOperationResult() || !args.getOperationResult().isSuccess()) {
			return;
		}
		String operateKey = args.getOperateKey();
		IFormView formView = getView();
		LOGGER.info("SignContractInfoPlugin#operateKey={}", operateKey);
		FormShowParameter formShowParameter = formView.getFormShowParameter();
		// Status and entries come from whichever load filled signBill on this instance, not from a
		// fresh read.
		init(formShowParameter);
		String id = (String) formShowParameter.getCustomParam("id");
		String businessStatus = this.signBill.getString("businessstatus");
		DynamicObjectCollection entryEntity = this.signBill.getDynamicObjectCollection("entryentity");
		// 我要签署操作
		if (HRStringUtils.equals(operateKey, "tosign")) {
			// 合同编号
			DynamicObject contract = entryEntity.get(0);
			String contractNo = contract.getString("contractno");
			// Pending signature: an old contract whose real-name check passes is either already
			// fully signed, batch signed, or sent to the provider's hand-sign page. New contracts
			// and unverified old ones go straight to empBatchSign.
			if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.PSIGN.getCombKey())) {
				try {
					// isNewContract is true only when no row has a contract number. When it is
					// true, authStatus is never called.
					if (!this.isNewContract(entryEntity)
							&& IHRCSService.getInstance().authStatus(this.signBill, contract)) {
						// 老合同,已实名认证
						if (this.isSigned(entryEntity)) {
							formView.showErrorNotification(
									ResManager.loadKDString("您已完成签署，无需重复签署。", "SignContractInfoPlugin_0", "hr-hlcm-formplugin"));
							// 隐藏去签署按钮,显示预览合同按钮
							formView.setVisible(Boolean.FALSE, new String[] { "tosign" });
							formView.setVisible(Boolean.TRUE, new String[] { "viewcontract" });
						} else {
							// 多份合同批量签署
							if (this.isMultiFile) {
								ISignManageService.getInstance().empBatchSign(formView, this.signBill);
							}
							// 单份合同
							else {
								boolean signStatus = IHRCSService.getInstance().signStatus(this.signBill, contract,
										contractNo);
								// If the provider reports the single contract as already signed,
								// nothing is opened.
								if (!signStatus) {
									SignRespParam signRespParam = IHRCSService.getInstance().getHandSignUrl(this.signBill, contractNo);
									formView.openUrl(signRespParam.getHandSignUrl());
								}
							}
						}
					} else {
						// 新合同（无合同编号）或未实名认证的老合同
						ISignManageService.getInstance().empBatchSign(formView, this.signBill);
					}
				} catch (KDBizException exp) {
					throw exp;
				} catch (Exception exp) {
					LOGGER.error("call IHRCSService error", exp);
					formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
					throw new KDException(exp, BosErrorCode.systemError);
				}
			} else if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey())) {
				formView.showErrorNotification(
						ResManager.loadKDString("数据处理中，请稍后重试。", "SignContractInfoPlugin_1", "hr-hlcm-formplugin"));
			} else if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey())) {
				formView.showErrorNotification(
						ResManager.loadKDString("您的签署流程已终止，请联系HR进行处理，页面刷新中。", "SignContractInfoPlugin_3", "hr-hlcm-formplugin"));
				formView.invokeOperation("refresh");
			} else {
				formView.showTipNotification(
						ResManager.loadKDString("您的签署流程状态已更新，页面刷新中。", "SignContractInfoPlugin_4", "hr-hlcm-formplugin"));
				formView.invokeOperation("refresh");
			}
		} else if (HRStringUtils.equals(operateKey, "viewcontract")) {
			// 预览合同
			String attachmentUrl = entryEntity.get(0).getString("presigndocurl");
			FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
			String url = attachFileServiceExt.getRealPath(attachmentUrl);
			String fullUrl = UrlService.getAttachmentFullUrl(url);
			String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(fullUrl);
			this.getView().openUrl(downloadRealUrl);
			// 附件面板
			AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanelap");
			AttachmentUtils.bindAttachment(attachmentPanel, "hlcm_signattachment", id);
		} else {
			// Any other successful operation key is only logged.
			LOGGER.warn("operateKey|{}", operateKey);
		}

	}

	/**
	 * 设置控件标签值
	 *
	 * @param labelName 控件名称
	 * @param text 标签值
	 */
	private void setLabelText(String labelName, Object text) {
		// Missing controls are silently skipped. Empty values show "-", dates are formatted with
		// HRDateTimeUtils, and any other value uses toString.
		Label label = this.getView().getControl(labelName);
		if (label == null) {
			return;
		}
		if (HRObjectUtils.isEmpty(text)) {
			label.setText("-");
			return;
		}
		if (text instanceof Date) {
			label.setText(HRDateTimeUtils.formatDate((Date) text));
		} else {
			label.setText(text.toString());
		}
	}

	/**
	 * 是否新合同（所有分录均无合同编号）
	 *
	 * @param entryEntity 合同分录
	 * @return 是否新合同
	 */
	private boolean isNewContract(DynamicObjectCollection entryEntity) {
		// Returns false on the first row with a contract number. An empty collection counts as
		// new.
		for (DynamicObject contract : entryEntity) {
			if (HRStringUtils.isNotEmpty(contract.getString("contractno"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 合同是否签署完成
	 *
	 * @param entryEntity 合同分录
	 * @return 是否全部签署成功
	 */
	private boolean isSigned(DynamicObjectCollection entryEntity) {
		// True only if every row's status equals SIGN_SUCCESSED. An empty collection also yields
		// true.
		for (DynamicObject contract : entryEntity) {
			if (!HRStringUtils.equals(EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue(),
					contract.getString("entryempsignstatus"))) {
				return false;
			}
		}
		return true;
	}
}

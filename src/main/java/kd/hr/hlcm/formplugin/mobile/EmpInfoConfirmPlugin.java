/*
 * Lets an employee review and confirm the personal details on their current sign bill before
 * signing. beforeBindData loads the bill named by the "id" custom parameter and copies name, card
 * type, card number, phone and residential address into the model. It locks the form to view
 * status unless the bill is still awaiting confirmation. After a successful "confirm" operation,
 * afterDoOperation checks the card number and phone prefix and reloads the bill to recheck its
 * status. It then submits the edited entity through the sign service and opens the
 * signing-information form floating over the page with the same id.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;

/**
 * @desc 确认信息单据动态表单插件
 */
public final class EmpInfoConfirmPlugin extends AbstractMobFormPlugin {

	private static final Log LOGGER = LogFactory.getLog(EmpInfoConfirmPlugin.class);
	private static final String CONFIRM = "confirm";

	/**
	 * Prompt id and HTML control key passed together to initPrompt before any data is bound.
	 */
	private static final Long PROMPT_ID = 1386961390048260096L;
	private static final String HTML_AP = "htmlap";

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// Flags the show parameter as already having right, so opening the form does not depend on
		// a separate permission grant.
		e.getFormShowParameter().setHasRight(true);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView formView = getView();
		try {
			ISignManageService.getInstance().initPrompt(formView, PROMPT_ID, HTML_AP);
			String id = (String) getView().getFormShowParameter().getCustomParam("id");
			DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
			LOGGER.info("EmpInfoConfirmPlugin#signBill.businessstatus={}", signBill.getString("businessstatus"));
			// Only a bill in the confirm status stays editable. Any other status, such as stopped
			// or already confirmed, makes the view read-only.
			if (!HRStringUtils.equals(signBill.getString("businessstatus"), BusinessStatusEnum.CONFIRM.getCombKey())) {
				// 查看状态
				formView.setStatus(OperationStatus.VIEW);
			}
			IDataModel dataModel = this.getModel();
			dataModel.setValue("empname", signBill.get("empname"));
			dataModel.setValue("cardtype", signBill.get("cardtype"));
			dataModel.setValue("cardnumber", signBill.get("cardnumber"));
			dataModel.setValue("empphone", signBill.getString("empphone"));
			dataModel.setValue("residentialaddress", signBill.get("residentialaddress"));
		} catch (Exception exception) {
			LOGGER.error(exception.getMessage(), exception);
			formView.setStatus(OperationStatus.VIEW);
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
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);

		// Checks run only for the confirm key and only after the platform operation reports
		// success. A missing result is treated as failure.
		if (HRStringUtils.equals(args.getOperateKey(), CONFIRM)) {
			if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
				IFormView formView = getView();
				DynamicObject dataEntity = getModel().getDataEntity();
				LOGGER.info("EmpInfoConfirmPlugin#dataEntity.cardtype={}", dataEntity.getDynamicObject("cardtype"));
				// 证件号码校验
				String msg = ContractSignApplyRepository.getInstance().checkIDCard(dataEntity);
				if (HRStringUtils.isNotEmpty(msg)) {
					formView.showErrorNotification(msg);
					return;
				}
				// 人员手机号
				String empPhone = dataEntity.getString("empphone");
				// The comparison ignores case, and a phone without the leading +86 prefix is
				// rejected before the bill is touched.
				if (!HRStringUtils.startsWithIgnoreCase(empPhone, "+86")) {
					formView.showErrorNotification(ResManager.loadKDString("只可输入中国大陆的手机号码。", "EmpInfoConfirmPlugin_0",
							"hr-hlcm-formplugin"));
					return;
				}
				String id = (String) formView.getFormShowParameter().getCustomParam("id");
				// 验证状态
				DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
				LOGGER.info("EmpInfoConfirmPlugin#id={},signBill.businessstatus={}", id, signBill.getString("businessstatus"));
				if (HRStringUtils.equals(signBill.getString("businessstatus"), BusinessStatusEnum.STOP.getCombKey())) {
					formView.showErrorNotification(ResManager.loadKDString("您的签署流程已终止，请联系HR进行处理。", "EmpInfoConfirmPlugin_3",
							"hr-hlcm-formplugin"));
					return;
				} else if (!HRStringUtils.equals(signBill.getString("businessstatus"), BusinessStatusEnum.CONFIRM.getCombKey())) {
					formView.showErrorNotification(ResManager.loadKDString("您的个人信息已提交确认，无需重复确认。", "EmpInfoConfirmPlugin_4",
							"hr-hlcm-formplugin"));
					return;
				}
				try {
					ISignManageService.getInstance().empInfoConfirm(id, dataEntity);
				} catch (KDBizException exception) {
					formView.showErrorNotification(exception.getMessage());
					throw new KDException(exception, BosErrorCode.systemError);
				}
				// 打开签署信息页面
				LOGGER.info("EmpInfoConfirmPlugin#show----hlcm_signcontractinfo");
				// Reached only when every check and the confirm call have passed. The next form
				// receives the same bill id.
				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				showParameter.setFormId("hlcm_signcontractinfo");
				showParameter.setCustomParam("id", id);
				showParameter.getOpenStyle().setShowType(ShowType.Floating);
				formView.showForm(showParameter);
			}
		}
	}
}

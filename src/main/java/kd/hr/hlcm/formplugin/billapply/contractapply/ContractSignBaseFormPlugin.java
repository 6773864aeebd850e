/*
 * Reacts to field edits on contract signing application forms (new, renewal, change, cancel/stop)
 * by checking the chosen employee assignment, filling person, organisation and previous-contract
 * fields, and keeping the contract-text entry rows in step with the header. propertyChanged is the
 * single entry point: it first recomputes duration-related fields, then dispatches on the changed
 * property name. Picking an assignment runs checkPersonPanelInfo, which may clear the bill, stop
 * on an error or defer to a confirm dialog; only a clean pass leads to setPersonPanelInfoAll. The
 * page cache carries the last assignment id and cross-action keys between events, and header edits
 * to number, type, dates or template are copied into entry rows through setEntryContractInfo.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.CancelProtocolValidUtils;
import kd.hr.hlcm.business.domian.utils.ContractDurationCalculateHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.ModelUtils;
import kd.hr.hlcm.business.domian.vaildator.ContractSignValidatorFactory;
import kd.hr.hlcm.business.domian.vaildator.IsOrgSameValidator;
import kd.hr.hlcm.business.domian.vaildator.ValidatorBase;
import kd.hr.hlcm.business.domian.vaildator.ValidatorHolder;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.LicenseValidateHelper;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * 合同签订基础表单插件
 */
public abstract class ContractSignBaseFormPlugin extends AbstractFormPlugin {
	/**
	 * Shared logger; the assignment branch writes to it the elapsed milliseconds for validation
	 * and for panel filling.
	 */
	private static final Log LOGGER = LogFactory.getLog(ContractSignBaseFormPlugin.class);

	/**
	 * Runs on every field change. The duration helper is called before the switch for every
	 * property, so duration-related fields are refreshed even for names with no case below.
	 * Business type is read from the bill's businesstype field, while several branches test the
	 * form entity id instead, so one plugin behaves differently per form.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String propertyName = args.getProperty().getName();
		ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(getModel(), propertyName);
		switch (propertyName) {
			case "assignment":
				// Skipped entirely when the view was opened through the workbench path, so neither
				// validation nor panel filling happens there.
				if (WorkBenchHelper.isWorkBenchSkip(getView())) {
					return;
				}
				long startTime = System.currentTimeMillis();
				ImmutablePair<Boolean, String> checkResult = checkPersonPanelInfo();
				LOGGER.info("####fmx-ContractSignFormPlugin.propertyChanged-cost1:" + (System.currentTimeMillis() - startTime));
				// Panels are filled only for a (true, empty) result; e.g. (false, "") means the
				// bill was cleared or getCrossInfo already filled it, and (true, message) means a
				// confirm dialog is pending.
				if (checkResult.getLeft() && HRStringUtils.isEmpty(checkResult.getRight())) {
					startTime = System.currentTimeMillis();
					// 设置编码告知，个人信息，岗职信息，组织信息面板
					setPersonPanelInfoAll();
					LOGGER.info("####fmx-ContractSignFormPlugin.propertyChanged-cost2:" + (System.currentTimeMillis() - startTime));
				}
				break;
			case "startdate":
				// The helper's boolean decides whether the date checks run; the entry rows are
				// re-synced either way.
				boolean startDateValid = ContractSignUtils.setStartDateAndEndDateInfo(getView());
				if (startDateValid) {
					// 开始日期相关信息校验，校验合同使用开始日期，校验续签（开始日期=原合同终止日期+1）,变更（不验证）
					checkStartDateInfo();
				}
				setEntryContractInfo();
				break;
			case "enddate":
				boolean endDateValid = ContractSignUtils.setStartDateAndEndDateInfo(getView());
				if (endDateValid) {
					// 结束日期相关信息校验
					checkEndDateInfo();
				}
				setEntryContractInfo();
				break;
			case "period":
			case "periodunit":
				// A period change moves the end date, so the end-date check and entry sync are
				// repeated here.
				checkEndDateInfo();
				setEntryContractInfo();
				break;
			case "periodtype":
				setEntryContractInfo();
				break;
			case "canceldate":
				// 终止日期改变触发
				checkCancelDateInfo();
				break;
			case "signeddate":
				// 签订日期改变触发
				checkSignDateInfo();
				break;
			case "actualsigncompany":
				// 实际签订公司改变触发
				setCompanyAndHisInfo();
				break;
			case "cardnumber":
				// The ID card check is skipped on the cancel and end forms; elsewhere any message
				// from the repository is shown as an error, but the entered value is kept.
				Set<String> contractEntityIds = Sets.newHashSet("hlcm_contractapplycancel", "hlcm_contractapplyend");
				String entityId = this.getView().getEntityId();
				if (!contractEntityIds.contains(entityId)) {
					String msg = ContractSignApplyRepository.getInstance().checkIDCard(getView().getModel().getDataEntity());
					if (HRStringUtils.isNotEmpty(msg)) {
						this.getView().showErrorNotification(msg);
					}
				}
				break;
			case "cardtype":
				// A new card type always blanks the card number, so a number entered for the old
				// type is not kept.
				this.getModel().setValue("cardnumber", "");
				break;
			case "signway":
				DynamicObject dataEntity = this.getModel().getDataEntity();
				String signWay = dataEntity.getString("signway");
				String entityIdStr = this.getView().getEntityId();
				// Cancel form only, and only once a sign way is chosen: first warns with any
				// message from isExistMultiEntry, then "1" restores empphone from oldempphone and
				// hides actualsigndate, "2" shows actualsigndate, and empphone is editable only
				// for "2".
				if (HRStringUtils.isNotEmpty(signWay) && ( "hlcm_contractapplycancel".equals(entityIdStr))) {
					String existMultiEntry = CancelProtocolValidUtils.getInstance().isExistMultiEntry(dataEntity, ProtocolTypeEnum.loadKDStringByKey(ProtocolTypeEnum.CON.getCombKey()));
					if (HRStringUtils.isNotEmpty(existMultiEntry)) {
						this.getView().showTipNotification(existMultiEntry);
					}
					if ("1".equals(signWay)) {
						//线下手撕：带出原联系方式，清空并隐藏实际签订日期
						this.getModel().setValue("empphone", dataEntity.getString("oldempphone"));
						this.getModel().setValue("actualsigndate",null);
						this.getView().setVisible(false, "actualsigndate");
					} else if ("2".equals(signWay)) {
						//在线电签平台签订：显示实际签订日期
						this.getView().setVisible(true, "actualsigndate");
					}
					// 仅在线电签时联系方式可编辑
					this.getView().setEnable(Boolean.valueOf("2".equals(signWay)), "empphone");
				}

				// Because of how && and || group here, new, renew and change forms enter only with
				// a non-empty sign way, while the cancel form always enters; an empty sign way
				// there falls to the branch that makes the fields optional.
				if (HRStringUtils.isNotEmpty(signWay) && ( "hlcm_contractapplynew".equals(entityIdStr)
						|| "hlcm_contractapplyrenew".equals(entityIdStr)
						|| "hlcm_contractapplychange".equals(entityIdStr)
				) || "hlcm_contractapplycancel".equals(entityIdStr)) {
					BasedataEdit contracTemplate = this.getView().getControl("contractemplate");
					BasedataEdit contracttemplate = this.getView().getControl("contracttemplate");
					BasedataEdit contracTemplatehis = this.getView().getControl("contractemplatehis");
					BasedataEdit textHis = this.getView().getControl("texthis");
					// 线下手撕
					if ("1".equals(signWay)) {
						// On the cancel form only contracttemplate and texthis are toggled; the
						// other two template controls keep their current required flag.
						if (!"hlcm_contractapplycancel".equals(entityIdStr)) {
							contracTemplate.setMustInput(true);
							contracTemplatehis.setMustInput(true);
						}
						contracttemplate.setMustInput(true);
						textHis.setMustInput(true);
						// 线上电签
					} else {
						if (!"hlcm_contractapplycancel".equals(entityIdStr)) {
							contracTemplate.setMustInput(false);
							contracTemplatehis.setMustInput(false);
						}
						contracttemplate.setMustInput(false);
						textHis.setMustInput(false);
					}
				}

				break;
			case "issignprotocol":
				// Passing true refreshes the entry grid after rows are removed.
				setEntryEmptyWhenNoSignOther(true);
				break;
			case "issignother":
				isSignotherChange();
				break;
			case "contractemplate":
				// Selecting a template copies its contract type and stores its vid in
				// contractemplatehis; clearing it only clears contractemplatehis and leaves
				// contracttype as it was.
				DynamicObject contractTemplate = (DynamicObject) getModel().getValue("contractemplate");
				if (contractTemplate != null) {
					getModel().setValue("contracttype", contractTemplate.getDynamicObject("contracttype"));
					long vid = contractTemplate.getLong("vid");
					getModel().setValue("contractemplatehis", vid);
				} else {
					getModel().setValue("contractemplatehis", null);
				}
				// Re-synced after the template change so contract rows receive the new template
				// and attachment name.
				setEntryContractInfo();
				break;
			case "contractnumber":
			case "contracttype":
				setEntryContractInfo();
				break;
			default:
				break;
		}

	}

	/**
	 * New, renew and change forms only: the temp panel's visibility and the required flag of the
	 * four entry fields all follow issignother, so unticking it makes those fields optional again.
	 */
	private void isSignotherChange() {
		Boolean isSignother = (Boolean)getModel().getValue("issignother");
		String entityIdStr = getView().getEntityId();
		if ("hlcm_contractapplynew".equals(entityIdStr)
				|| "hlcm_contractapplyrenew".equals(entityIdStr)
				|| "hlcm_contractapplychange".equals(entityIdStr)) {
			getView().setVisible(isSignother,"contractsigntemppanelap");

			TextEdit entryContractnumber = getView().getControl("entrycontractnumber");
			BasedataEdit entryContracttype = getView().getControl("entrycontracttype");
			BasedataEdit entryPeriodtype = getView().getControl("entryperiodtype");
			DateEdit entryStartdate = getView().getControl("entrystartdate");

			entryContractnumber.setMustInput(isSignother);
			entryContracttype.setMustInput(isSignother);
			entryPeriodtype.setMustInput(isSignother);
			entryStartdate.setMustInput(isSignother);
		}

	}

	/**
	 * 开始日期变化出发
	 */
	private void checkStartDateInfo() {
		// Does nothing until an assignment is chosen. New bills check the contract use start date;
		// renewals check that the start date follows the old contract's end date; the result is
		// shown through showErrorMsg.
		DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
		if (HRObjectUtils.isEmpty(assignment)) {
			return;
		}
		DynamicObject dataEntity = this.getModel().getDataEntity();
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		// 判断是否是新签，
		// 校验合同使用开始日期
		if (isBusinessTypeNew()) {
			ImmutablePair<Boolean, String> validateResult = instance.isCheckContractUseStartDate(dataEntity);
			boolean passed = this.showErrorMsg(validateResult);
			if (passed) {
				return;
			}
		}
		// 判断是否是续签 开始日期=原合同终止日期+1
		if (this.isBusinessTypeRenew()) {
			ImmutablePair<Boolean, String> validateResult = instance.isDateStartOldEndValidate(dataEntity);
			this.showErrorMsg(validateResult);
		}
		// 变更不需要验证
		if (isBusinessTypeChange()) {

		}
	}

	private void handleErrorMsg(String errorMsg, String dateStartOldEnd2Validate) {
		if (!HRStringUtils.isEmpty(errorMsg)) {
			this.getView().showTipNotification(errorMsg);
		} else if (!HRStringUtils.isEmpty(errorMsg = dateStartOldEnd2Validate)) {
			this.getView().showTipNotification(errorMsg);
		}
	}

	private void checkEndDateInfo() {
		DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
		if (HRObjectUtils.isEmpty(assignment)) {
			return;
		}
		this.getModel().getDataEntity();
	}

	/**
	 * 终止日期变化的时候触发
	 */
	private void checkCancelDateInfo() {
		// Cancel and stop bills only: any non-empty message from the repository's date check is
		// shown as an error, and the entered date is not reverted.
		DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
		if (HRObjectUtils.isEmpty(assignment)) {
			return;
		}
		DynamicObject dataEntity = this.getModel().getDataEntity();
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		if (isBusinessTypeCancel() || isBusinessTypeStop()) {
			String errorMsg = instance.isDateStartOldEnd3Validate(dataEntity);
			if (!HRStringUtils.isEmpty(errorMsg)) {
				this.getView().showErrorNotification(errorMsg);
			}
		}


	}

	/**
	 * 设置编码告知，个人信息，岗职信息，组织信息面板
	 */
	private void setPersonPanelInfoAll() {
		// Order matters: person fields first, then the previous contract for the business type,
		// then the old contract's sign status, then the renew count, and the rule-engine fill last
		// so it runs after everything above is written. New bills reach the log branch because
		// they have no previous contract to load.
		this.setPersonPanelInfo();
		if (this.isBusinessTypeRenew()) {// 续签
			setOldContractInfo();
		} else if (this.isBusinessTypeChange()) {// 变更
			setOldContractInfo();
		} else if (this.isBusinessTypeCancel() || this.isBusinessTypeStop()) {// 解除/终止签订
			propertyChangedCancelContractInfo();
		} else {
			LOGGER.info("businessType is not Renew,Change,Cancel,Stop");
		}
		// The sign status helper gets its check switched off when the view came through the
		// workbench.
		boolean workBenchSkip = WorkBenchHelper.isWorkBenchSkip(this.getView());
		//从工作台过去的不校验
		ContractSignUtils.propertyChangedOldContractSignStatus(this.getView(), !workBenchSkip);
		this.setRenewCount();

		// 设置合同相关信息
		ContractSignServiceHelper.getInstance().setContractInfoByRuleEngine(this.getView(), this.getModel(), "assignment");

	}

	/**
	 * 设置编码告知，个人信息，岗职信息，组织信息面板
	 */
	private void setPersonPanelInfo() {
		// Assumes a non-empty assignment; it is only reached after checkPersonPanelInfo has
		// rejected empty ones. paneltype "1" marks the filled person panel, against "0" written by
		// clearPersonInfo.
		DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
		Long assignmentId = (Long) assignment.getPkValue();
		HeadCardUtil.showSignPersonHead(this.getView(), assignmentId);
		this.setPersonInfo(assignmentId);
		this.getModel().setValue("paneltype", "1");
		this.getModel().setValue("employee", assignment.getDynamicObject("employee"));
	}

	private void checkPeriodTypeInfo() {

	}

	/**
	 * 设置实际签订公司的历史版本
	 */
	private void setCompanyAndHisInfo() {
		// Stores the selected company's vid as its history reference; an empty company leaves
		// actualsigncompanyhis untouched.
		DynamicObject actualSignCompanyDy = (DynamicObject) this.getModel().getDataEntity().get("actualsigncompany");
		if (HRObjectUtils.isEmpty(actualSignCompanyDy)) {
			return;
		}
		this.getModel().setValue("actualsigncompanyhis", actualSignCompanyDy.getLong("vid"));
	}

	/**
	 * 设置个人信息-基础信息
	 *
	 * @param assignmentId 任职经历id
	 */
	private void setPersonInfo(Long assignmentId) {
		// Copies the person map for the assignment into header fields; map values are cast
		// directly, so each key must hold the type read here.
		IDataModel model = this.getModel();
		// 通过任职经历获取个人信息
		Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByAssignment(assignmentId);
		// 员工名称
		model.setValue("empname", personInfo.get("empname"));
		// 员工编码
		model.setValue("empnumber", personInfo.get("empnumber"));
		// 任用形式
		model.setValue("postype", personInfo.get("postype"));
		// 合同签订类型获取入职日期
		if (isBusinessTypeNew()) {
			// 入职日期
			Date startDate = (Date) personInfo.get("entrydate");
			// Only new bills take the entry date as contract start date, and keep it in entrydate
			// for later comparison.
			if (!HRObjectUtils.isEmpty(startDate)) {
				ModelUtils.setDateValue("startdate", startDate, model);
				this.getModel().setValue("entrydate", startDate);
			}

		}
		// 联系电话
		model.setValue("empphone", personInfo.get("empphone"));
		// Cancel bills keep the phone a second time in oldempphone, so picking the offline sign
		// way can restore it later.
		if (isBusinessTypeCancel()) {
			this.getModel().setValue("oldempphone", personInfo.get("empphone"));
		}
		// 基本地区
		this.getModel().setValue("baselocation", personInfo.get("location_id"));
		// 国籍（民族）
		this.getModel().setValue("nation", personInfo.get("nationality_id"));
		// 证件类型
		Long cardTypeId = (Long) personInfo.get("cardtype");
		// A null or zero id leaves the current card type in place.
		if (cardTypeId != null && cardTypeId != 0) {
			this.getModel().setValue("cardtype", cardTypeId);
		}
		// 证件号码
		String cardNumber = (String) personInfo.get("cardnumber");
		// Written after cardtype because the cardtype branch of propertyChanged blanks cardnumber.
		this.getModel().setValue("cardnumber", cardNumber);
		// 预期转正日期
		Integer probationPeriod = (Integer) personInfo.get("probationperiod");
		Date preRegularDate = (Date) personInfo.get("probationenddate");
		// Probation fields are filled only when a non-zero period and an end date both exist. The
		// stored end date is one day before the returned one, and probationperiodunit becomes the
		// period followed by the unit's text, e.g. 3 gives "3" plus that text.
		if (!Objects.isNull(probationPeriod) && probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
			this.getModel().setValue("probationstartdate", personInfo.get("probationstartdate"));
			this.getModel().setValue("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate));
			this.getModel().setValue("probationperiod", personInfo.get("probationperiod"));
			this.getModel().setValue("probationunit", personInfo.get("probationperiodunit"));
			this.getModel().setValue("probationperiodunit", personInfo.get("probationperiod") + ProbationUnitEnum.getValueByKey((String) personInfo.get("probationperiodunit")));
		}
		// 户口所在地
		this.getModel().setValue("householdregister", personInfo.get("householdregister"));
		// 居住地
		this.getModel().setValue("residentialaddress", personInfo.get("residentialaddress"));

		// 签订公司
		Long companyId = (Long) personInfo.get("signedcompany");
		IHbpmService instance = IHbpmService.getInstance();
		// Each organisation field is stored twice: a history record from IHbpmService and the
		// current id.
		this.getModel().setValue("signedcompanyhis", instance.getAdminOrgHis(companyId));
		this.getModel().setValue("curcompany", companyId);

		// 部门
		Long departmentId = (Long) personInfo.get("department");
		this.getModel().setValue("departmenthis", instance.getAdminOrgHis(departmentId));
		this.getModel().setValue("curdept", departmentId);

		// 岗位
		Long positionId = (Long) personInfo.get("position");
		this.getModel().setValue("postionhis", instance.getPosHis(positionId));
		this.getModel().setValue("curpostion", positionId);
		// 职位
		Long jobId = (Long) personInfo.get("job");
		// The job history record goes into job, with the current id in curjob.
		this.getModel().setValue("job", instance.getJobHis(jobId));
		this.getModel().setValue("curjob", jobId);
		this.getModel().setValue("orgrelseq", personInfo.get("orgrelseq"));

		// 人事业务组织
		Long orgId = (Long) personInfo.get("org_id");
		// These three organisation ids are copied as they are, with no history lookup.
		this.getModel().setValue("ermanorg", orgId);
		// 行政组织
		Long affiliateAdminOrgId = (Long) personInfo.get("affiliateadminorg_id");
		this.getModel().setValue("adminororg", affiliateAdminOrgId);
		// 人员组织
		Long empGroupId = (Long) personInfo.get("empgroup_id");
		this.getModel().setValue("ermanperorg", empGroupId);
		// Shows the two person panels that clearPersonInfo hides.
		this.getView().setVisible(true, "personcardinfopanelap", "employeeinfopanelap");
	}

	/**
	 * 清除个人信息
	 */
	private void clearPersonInfo() {
		// Returns the bill to its starting state: clears bill info, resets panel and assignment,
		// and nulls the four cross-action keys that the cross validators read from the page cache.
		// pagecacheermanfileid is left in place.
		ContractSignServiceHelper.getInstance().clearBillInfo(this.getView(), this.getModel());
		// 面板设置为初始面板
		this.getModel().setValue("paneltype", "0");
		// 任职经历
		this.getModel().setValue("assignment", null);
		PageCache cache = (PageCache) this.getView().getService(IPageCache.class);
		cache.put("crossquiteactionId", null);
		cache.put("crosstransferactionId", null);
		cache.put("crossretireactionId", null);
		cache.put("existfutureactionid", null);

		this.getView().setVisible(false, "personcardinfopanelap", "employeeinfopanelap");
	}

	/**
	 * 不在查看页面时才校验
	 */
	private boolean isNotView() {
		// True in every status except VIEW; used to skip validation when the bill is only opened
		// for viewing.
		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		return (status != OperationStatus.VIEW);
	}

	/**
	 * 是否新签
	 */
	private boolean isBusinessTypeNew() {
		String businessType = this.getModel().getDataEntity().getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
	}

	private boolean isBusinessTypeRenew() {
		String businessType = this.getModel().getDataEntity().getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType);
	}

	/**
	 * 是否变更
	 */
	private boolean isBusinessTypeChange() {
		String businessType = this.getModel().getDataEntity().getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType);
	}

	private boolean isBusinessTypeCancel() {
		String businessType = this.getModel().getDataEntity().getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType);
	}

	private boolean isBusinessTypeStop() {
		String businessType = this.getModel().getDataEntity().getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType);
	}


	/**
	 * 签订日期变化时触发
	 */
	private void checkSignDateInfo() {
		DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
		if (HRObjectUtils.isEmpty(assignment)) {
			return;
		}
		this.getModel().getDataEntity();
	}


	/**
	 * 校验个人信息面板，校验不通过时清除人员信息并提示
	 */
	private ImmutablePair<Boolean, String> checkPersonPanelInfo() {
		// The default (false, "") is returned on every failure, so propertyChanged skips panel
		// filling. Failures are an empty assignment, a failed licence check, an organisation
		// mismatch and, outside VIEW, the manual validators; each clears person info, and the last
		// two also show their message.
		ImmutablePair<Boolean, String> immutablePair = ImmutablePair.of(false, "");
		DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
		if (HRObjectUtils.isEmpty(assignment)) {
			// 清除所有人员信息，面板切换到待选面板
			this.clearPersonInfo();
			return immutablePair;
		}
		// 许可校验
		boolean validateResult = LicenseValidateHelper.licenseValidate(this.getView());
		if (!validateResult) {
			this.clearPersonInfo();
			return immutablePair;
		}
		// 校验组织是否一致
		ValidatorHolder isOrgSameHolder = new ValidatorHolder(this.getModel().getDataEntity());
		isOrgSameHolder.addValidator(new IsOrgSameValidator());
		Object msg = isOrgSameHolder.startValidate();
		if (msg != null) {
			String errorMsg = String.class.cast(msg);
			if (!HRStringUtils.isEmpty(errorMsg)) {
				this.clearPersonInfo();
				this.getView().showErrorNotification(errorMsg);
				return immutablePair;
			}
		}

		// Old bill data is cleared before the new person's data is written.
		ContractSignServiceHelper.getInstance().clearBillInfo(this.getView(), this.getModel());
		String assignmentId = String.valueOf(assignment.getPkValue());
		// 切换人员时，清除页面缓存
		String erCache = getPageCache().get("pagecacheermanfileid");
		// When the assignment differs from the cached one, the cross-action keys and the
		// comparison date are reset so answers given for the previous person are not reused;
		// reselecting the same person keeps them.
		if (!HRStringUtils.equals(erCache, assignmentId)) {
			this.getPageCache().put("crossquiteactionId", null);
			this.getPageCache().put("crosstransferactionId", null);
			this.getPageCache().put("crossretireactionId", null);
			this.getPageCache().put("existfutureactionid", null);
			// 切换人员时，清除比较时间
			if (isBusinessTypeNew()) {
				this.getModel().setValue("entrydate", null);
			}
			if (isBusinessTypeCancel()) {
				this.getModel().setValue("canceldate", null);
			}
		}
		// Remembers the current assignment for the next comparison.
		getPageCache().put("pagecacheermanfileid", assignmentId);

		if (isNotView()) {
			ValidatorHolder manualValidatorHolder = ContractSignValidatorFactory.getManualValidatorHolder(this.getModel().getDataEntity(true));
			Object error = manualValidatorHolder.startValidate();
			if (error != null) {
				String errorMsg = String.class.cast(error);
				if (!HRStringUtils.isEmpty(errorMsg)) {
					this.clearPersonInfo();
					this.getView().showErrorNotification(errorMsg);
					return immutablePair;
				}
			}
			// In VIEW status validation is skipped and (true, "") lets the caller fill the panels.
			return getCrossInfo();
		}
		return ImmutablePair.of(true, "");
	}

	/**
	 * 跨异动校验，有需确认的提示时弹出确认框并返回true及提示信息
	 */
	private ImmutablePair<Boolean, String> getCrossInfo() {
		// Builds weak-confirm validators from the bill and the page cache. With none left it fills
		// the panels itself and returns (false, ""), so the caller does not fill them a second
		// time.
		ValidatorHolder weakConfirmValidatorHolder = ContractSignValidatorFactory.getValidatorHolderWeakConfirm(this.getModel().getDataEntity(), getPageCache());
		if (CollectionUtils.isEmpty(weakConfirmValidatorHolder.getValidators())) {
			setPersonPanelInfoAll();
			return ImmutablePair.of(false, "");
		}
		DynamicObject signObj = weakConfirmValidatorHolder.getSignObj();
		String crossAction = signObj.getString("crossaction");
		CopyOnWriteArrayList<ValidatorBase> validators = weakConfirmValidatorHolder.getValidators();
		StringBuilder error = new StringBuilder();
		if (validators != null && validators.size() > 0) {
			// Messages from all validators are joined by line separators, e.g. "A" and "B" become
			// "A", a newline, then "B"; null or empty results are dropped.
			validators.forEach(validatorBase -> {
				Object validate = validatorBase.validate(signObj);
				if (validate != null && !HRStringUtils.isEmpty(validate.toString())) {
					if (!HRStringUtils.isEmpty(error.toString())) {
						error.append(System.lineSeparator()).append(validate);
					} else {
						error.append(validate);
					}
				}
			});
		}
		String crossTypeId = ContractSignServiceHelper.getInstance().getCrossIdTypeByCrossType(crossAction);
		String errorMsg = error.toString();
		if (!HRStringUtils.isEmpty(errorMsg)) {
			if (!HRStringUtils.isEmpty(errorMsg)) {
				// A non-empty message opens an OK/Cancel confirm whose callback id is crossTypeId,
				// and (true, message) keeps the caller from filling the panels while it is open.
				this.getView().showConfirm(errorMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(crossTypeId, this));
				return ImmutablePair.of(true, errorMsg);
			}
			return ImmutablePair.of(true, "");
		}
		// With no message, crossTypeId is cached under itself and the method calls itself with a
		// holder rebuilt from that cache; it ends only on an empty validator list or a non-empty
		// message.
		getPageCache().put(crossTypeId, crossTypeId);
		return getCrossInfo();
	}

	/**
	 * 设置变更续签旧合同相关信息,对应于字段在这里相同，所以合成一个
	 */
	private void setOldContractInfo() {
		// 合同签订申请信息
		DynamicObject dataEntity = this.getModel().getDataEntity();
		// Renew and change share this: both store the previous contract and copy its actual
		// signing company; renewals also set startdate to the day after the old enddate, or after
		// planenddate when enddate is empty.
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		DynamicObject oldContract = instance.getOldContract(dataEntity);
		this.getModel().setValue("oldcontract", oldContract);
		// 续签
		if (isBusinessTypeRenew() && !HRObjectUtils.isEmpty(oldContract)) {
			// 最后一次预计合同到期日期
			Date planEndDate = oldContract.getDate("planenddate");
			// 合同到期日期
			Date endDate = oldContract.getDate("enddate");
			// 开始日期
			if (!Objects.isNull(endDate)) {
				this.getModel().setValue("startdate", HRDateTimeUtils.getNextDay(endDate));
			} else if (!Objects.isNull(planEndDate)) {
				this.getModel().setValue("startdate", HRDateTimeUtils.getNextDay(planEndDate));
			}else {
				LOGGER.warn("endDate is null,endDate is null");
			}
			this.getModel().setValue("actualsigncompany", oldContract.getDynamicObject("actualsigncompany"));
		}
		if (isBusinessTypeChange() && !HRObjectUtils.isEmpty(oldContract)) {
			this.getModel().setValue("actualsigncompany", oldContract.getDynamicObject("actualsigncompany"));
		}
	}

	/**
	 * 设置解除/终止签订时，合同相关信息
	 */
	private void propertyChangedCancelContractInfo() {
		// Uses a different repository lookup from setOldContractInfo; party A/B info is copied for
		// cancel and stop alike.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		DynamicObject oldContract = instance.getCancelContractByErManFile(dataEntity);
		this.getModel().setValue("oldcontract", oldContract);
		if (!HRObjectUtils.isEmpty(oldContract)) {
			ContractSignUtils.setCancelPartyABInfo(oldContract, this.getModel());
			if (isBusinessTypeCancel()) {
				this.getModel().setValue("oldempphone", oldContract.getString("empphone"));
				// The current phone is overwritten from the old contract only outside VIEW status,
				// so opening a saved bill read-only does not change it.
				if (!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
					this.getModel().setValue("empphone", oldContract.getString("empphone"));
				}

			}
		}
	}

	/**
	 * 设置任职经历当前合同届数，用来控制合同的固定期限还是无固定期限
	 */
	private void setRenewCount() {
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		DynamicObject dataEntity = this.getModel().getDataEntity();
		int renewCount = instance.getRenewCount(dataEntity);
		this.getModel().setValue("renewcount", renewCount);
	}

	/**
	 * 根据执行校验结果，进行提示
	 *
	 * @param validateResult 校验结果
	 * @return 校验结果为通过时返回true
	 */
	private boolean showErrorMsg(ImmutablePair<Boolean, String> validateResult) {
		// (true, msg) shows msg as a tip when present and returns true; (false, msg) always shows
		// an error and returns false.
		String msg = validateResult.getRight();
		if (validateResult.getLeft()) {
			if (HRStringUtils.isNotEmpty(msg)) {
				this.getView().showTipNotification(msg);
			}
			return true;
		} else {
			this.getView().showErrorNotification(msg);
			return false;
		}
	}

	/**
	 * 判断是否为合同类型
	 * @param entryEntity 分录行
	 * @return 分录合同类型属于合同分组时返回true
	 */
	private boolean isContractType(DynamicObject entryEntity) {
		// Rows with no entry contract type count as non-contract; otherwise the type's group id
		// must equal ContractTypeCatEnum.CON's id.
		final DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
		if (HRObjectUtils.isEmpty( entryContractType )) {
			LOGGER.info("entryContractType is empty");
			return false;
		}
		if (ContractTypeCatEnum.CON.getPkId() == entryContractType.getLong("group.id")) {
			return true;
		}
		return false;
	}

	/**
	 * Only for protocol type CON with business type new, renew or change: contract-type rows get
	 * the header's number, type, period, dates and template, an attachment name and locked cells,
	 * while other rows only have their end-date requirement recalculated. Otherwise, on the cancel
	 * form, every row just takes the header's contract type, with no grid refresh.
	 */
	private void setEntryContractInfo() {
		String entityIdStr = this.getView().getEntityId();

		IDataModel dataModel = getModel();
		if ( ProtocolTypeEnum.CON.getCombKey().equals(dataModel.getValue("protocoltype"))
				&& ( BusinessTypeEnum.NEW.getCombKey().equals(dataModel.getValue("businesstype"))
				|| BusinessTypeEnum.RENEW.getCombKey().equals(dataModel.getValue("businesstype"))
				|| BusinessTypeEnum.CHANGE.getCombKey().equals(dataModel.getValue("businesstype"))
		)) {
			DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
			// An empty grid returns early, so updateView is not called.
			if (entryEntities.size() == 0) {
				return;
			}
			for (int index = 0; index < entryEntities.size(); index++) {
				DynamicObject entryEntity = entryEntities.get(index);
				if (!isContractType(entryEntity)) {
					// 如果为其他类型时，需要重新设置结束日期
					ContractSignUtils.updateEntryEndDateControlMustByPeriodType(getView(), entryEntity, index, false);
					continue;
				}
				// 填充数据
				entryEntity.set("entrycontractnumber", dataModel.getValue("contractnumber"));
				entryEntity.set("entrycontracttype", dataModel.getValue("contracttype"));
				entryEntity.set("entryperiodtype", dataModel.getValue("periodtype"));
				entryEntity.set("entrystartdate", dataModel.getValue("startdate"));
				entryEntity.set("entryperiod", dataModel.getValue("period"));
				entryEntity.set("entryperiodunit", dataModel.getValue("periodunit"));
				entryEntity.set("entryenddate", dataModel.getValue("enddate"));
				entryEntity.set("contracttemplate", dataModel.getValue("contractemplate"));
				// May be null when there is no template or attachment, which then clears
				// attachmentfield1.
				String fileName = getFileName(entryEntity);
				// 设置附件名称
				entryEntity.set("attachmentfield1", fileName);
				// 设置多签信息不可编辑
				getView().setEnable(false, index, new String[]{
						"entrycontractnumber",
						"entrycontracttype",
						"entryperiodtype",
						"entrystartdate",
						"entryperiod",
						"entryperiodunit",
						"entryenddate",
						"contracttemplate",
						"texthis",
						"remark"
				});
			}
			// Rows are written directly on the entities, so the grid is refreshed once after the
			// loop.
			getView().updateView("entryentity");
		} else if ( "hlcm_contractapplycancel".equals(entityIdStr) ) {
			DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
			if (entryEntities.size() == 0) {
				return;
			}
			for (DynamicObject entryEntity : entryEntities) {
				entryEntity.set( "entrycontracttype", dataModel.getValue("contracttype"));
			}
		}
	}

	/**
	 * Returns null without a template. With no presigndocurl the bill is treated as a draft and
	 * the template attachment's name is queried; otherwise the real path's last segment is used,
	 * e.g. ".../x/doc.pdf" gives "doc.pdf", and a path with no slash is returned whole since
	 * lastIndexOf gives -1.
	 */
	private String getFileName(DynamicObject entryEntity) {
		final DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
		if (HRObjectUtils.isEmpty(contractTemplate)) {
			LOGGER.info("contractTemplate is empty");
			return null;
		}
		// 预签文件地址
		String url = entryEntity.getString("presigndocurl");
		String fileName;
		// 判断是否已保存附件信息,如果没有 就是草稿态，需要动态查询
		if (HRStringUtils.isEmpty(url)) {
			final DynamicObject attachment = getAttachment(entryEntity);
			if (Objects.isNull(attachment)) {
				return null;
			}
			fileName = attachment.getString("fattachmentname");
		} else {
			LOGGER.info("signDocUrl:{}", url);
			url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
			fileName = url.substring(url.lastIndexOf('/') + 1);
		}
		return fileName;
	}

	/**
	 * In VIEW status the attachment is looked up by the template history in texthis, using 0 when
	 * that is empty; otherwise it is looked up by the current template, which getFileName has
	 * already checked is present. Only the first matching attachment row is used.
	 */
	private DynamicObject getAttachment(DynamicObject entryEntity) {
		final DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
		final DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
		boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
		QFilter[] filters = isView ? new QFilter[]{new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
				new QFilter("finterid", "=", String.valueOf(Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))} :
				new QFilter[]{new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
						new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};

		DynamicObject[] attachments = CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), filters);
		if (attachments == null || attachments.length == 0) {
			LOGGER.info("attachments is empty");
			return null;
		}
		return attachments[0];
	}

	/**
	 * Cancel form only, and only when issignprotocol is false: clears each row's template, then
	 * deletes rows from last to first so a removal does not shift the indices still to visit; e.g.
	 * three rows are removed as 2, 1, 0. The header's signed date, contract type and sign way are
	 * then cleared.
	 */
	private void setEntryEmptyWhenNoSignOther(boolean updateView) {
		String entityId = this.getView().getEntityId();
		if(!"hlcm_contractapplycancel".equals(entityId)) {
			return;
		}
		if (!getModel().getDataEntity().getBoolean("issignprotocol")) {
			DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");

			for (int i = entryentity.size()-1; i >= 0; i--) {
				this.getModel().setValue("contracttemplate",null,i);
				// 删除行数据
				this.getModel().deleteEntryRow("entryentity", i);
			}

			if (updateView) {
				getView().updateView("entryentity");
			}
			getModel().setValue("signeddate",null);
			getModel().setValue("contracttype",null);
			getModel().setValue("signway",null);
		}
	}

}

/*
 * Builds the mobile preview of a contract application. afterBindData loads the
 * hlcm_contractapplybase record named by the id custom parameter, fills the count and
 * signing-company labels, then builds one card per entry row with getItem and swaps the new layout
 * into the contractcontent container. Each card holds a title row with a signing-status tag,
 * optional period and date rows, and an optional attachment row for the pre-sign document. The
 * attachment row caches its generated uid under the attachment control key, and onGetControl reads
 * it back on a permission query to allow preview and download.
 */
package kd.hr.hlcm.formplugin.mobile;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.attachment.util.AttachmentManageUtil;
import kd.bos.form.attachment.util.AttachmentUrlUtil;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.SignUploadUtil;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;

import org.apache.commons.lang3.RandomUtils;

/**
 * @Description: 合同信息预览-移动
 */
public final class ContractInformationPlugin extends AbstractMobFormPlugin {

	private static final Log LOGGER = LogFactory.getLog(SignUploadUtil.class);
	// 待签署
	private static final String MOBILESIGNSTATUS_PENDING = "0";
	// 签署中
	private static final String MOBILESIGNSTATUS_SIGNING = "1";
	// 完成签署
	private static final String MOBILESIGNSTATUS_FINISH = "2";
	// 已终止
	private static final String MOBILESIGNSTATUS_STOP = "3";

	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		Object billId = this.getView().getFormShowParameter().getCustomParam("id");
		// With no id, or no matching record below, only a log entry is written and the form keeps
		// its designed content; a non-numeric id makes Long.valueOf throw instead.
		if (billId == null) {
			LOGGER.error("billId is null");
			return;
		}
		// 查询合同申请
		DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null,
				Long.valueOf(billId.toString()));
		if (signBill == null) {
			LOGGER.error("no data， billId:{}", billId);
			return;
		}

		// The count is the number of entry rows, so it stays 0 when the bill has no entryentity
		// collection.
		int count = 0;
		DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
		if (entryEntity != null) {
			count = count + entryEntity.size();
		}
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String isToSign = (String) formShowParameter.getCustomParam("isToSign");

		// Only the exact string "true" selects the to-sign wording; any other value, including
		// null, uses the initiated-signing wording, and both put the count into %s.
		if (HRStringUtils.equals(isToSign, Boolean.TRUE.toString())) {
			isToSign = ResManager.loadKDString("本次待签署合同和协议份数： %s。", "ContractInformationPlugin_9",
					"hr-hlcm-formplugin", new Object[] { count });
		} else {
			isToSign = ResManager.loadKDString("本次合同和协议发起签署份数：%s。", "ContractInformationPlugin_8",
					"hr-hlcm-formplugin", new Object[] { count });
		}

		// 合同份数
		Label countLabel = (Label) getControl("contractcount");
		countLabel.setText(isToSign);
		// 实际签订单位
		Label company = (Label) getControl("actualsigncompany");
		company.setText(signBill.getString("actualsigncompany.name"));
		if (entryEntity != null) {
			// 根据数量创建flexPanel
			try {
				FlexPanelAp containerFlex = new HRFlexPanelAp.Builder("contractcontent").setShrink(1).setGrow(1)
						.setWidth("100%").setWrap(false).setDirection("column").build();
				// Rows whose contract type group matches ContractTypeCatEnum.CON are inserted at
				// index 0, so they come before all other rows; with several such rows the later
				// one ends up first, e.g. rows A(CON), B, C(CON) give C, A, B.
				for (DynamicObject entryRow : entryEntity) {
					if (Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()),
							entryRow.getLong("entrycontracttype.group.id"))) {
						containerFlex.getItems().add(0, getItem(entryRow));
					} else {
						containerFlex.getItems().add(getItem(entryRow));
					}
				}
				// Clears the bottom border of the last card so the list does not end with a
				// divider; with a single card the border is kept because the size must exceed 1.
				if (containerFlex.getItems().size() > 1) {
					containerFlex.getItems().get(containerFlex.getItems().size() - 1).getStyle().getBorder()
							.setBottom("");
				}
				// The panel is built as metadata, turned into a control by createControl and
				// replaces contractcontent on the client; nested keys derive from entry ids, so
				// each stays distinct per row.
				this.getView().updateControlMetadata("contractcontent", containerFlex.createControl());
			} catch (Exception ex) {
				LOGGER.error("showlistcontent ex:", ex);
				throw new KDBizException(
						ResManager.loadKDString("程序异常", "ContractInformationPlugin_7", "hr-hlcm-formplugin",
								new Object[0]));
			}
		}
	}

	/**
	 * All controls of a card share the prefix "con" plus the entry id, e.g. entry 42 gives
	 * con42titleRow, con42periodRow, con42dateRow and con42file; optional rows are added only when
	 * their builders return non-null, in the order title, period, dates, file.
	 */
	private FlexPanelAp getItem(DynamicObject entryRow) {
		String uniqKey = "con" + entryRow.get("id");
		FlexPanelAp itemFlex = this.getItemFlex(uniqKey);
		// 标题/标签
		itemFlex.getItems().add(createTitleRow(uniqKey, entryRow));
		// 时长
		FlexPanelAp periodRow = createPeriodRow(uniqKey, entryRow);
		if (periodRow != null) {
			itemFlex.getItems().add(periodRow);
		}
		// 起止
		FlexPanelAp dateRow = createDateRow(uniqKey, entryRow);
		if (dateRow != null) {
			itemFlex.getItems().add(dateRow);
		}
		// 文件
		FlexPanelAp fileRow = createFileRow(uniqKey, entryRow);
		if (fileRow != null) {
			itemFlex.getItems().add(fileRow);
		}
		return itemFlex;
	}

	private FlexPanelAp createTitleRow(String uniqKey, DynamicObject entryRow) {
		FlexPanelAp titleRowFlex = this.getBaseRowFlex(uniqKey + "titleRow");

		DynamicObject templateDy = entryRow.getDynamicObject("texthis");
		// With a template, its name sits on the left and space-between pushes the status tag
		// right; without one the status tag alone is aligned to the end.
		if (templateDy != null) {
			titleRowFlex.setJustifyContent("space-between");
			// 模板
			LabelAp temNameLabel = new HRLabelAp.Builder(uniqKey + "temName").setForeColor("#212121").setFontSize(16)
					.setName(templateDy.getString("name")).setHeight(new LocaleString("24px")).build();
			titleRowFlex.getItems().add(temNameLabel);
		} else {
			titleRowFlex.setJustifyContent("flex-end");
		}
		// Employee status "0" or "2" gives pending; employee "1" or not-needed gives finished only
		// when the company status is also "1" or not-needed, else signing. Any other employee
		// value leaves status null, which getStatusLabel shows as no status.
		String status = null;
		String empStatus = entryRow.getString("entryempsignstatus");
		String compStatus = entryRow.getString("entrycompsignstatus");
		if (MOBILESIGNSTATUS_PENDING.equals(empStatus) || "2".equals(empStatus)) {
			status = MOBILESIGNSTATUS_PENDING;
		} else if (MOBILESIGNSTATUS_SIGNING.equals(empStatus)
				|| EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue().equals(empStatus)) {
			// 员工与企业均已签署或无需签署时视为完成签署
			if (MOBILESIGNSTATUS_SIGNING.equals(compStatus)
					|| EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue().equals(compStatus)) {
				status = MOBILESIGNSTATUS_FINISH;
			} else {
				status = MOBILESIGNSTATUS_SIGNING;
			}
		}
		// Checked last, so an employee status of "3" always yields the stopped tag whatever the
		// branches above chose.
		if (MOBILESIGNSTATUS_STOP.equals(empStatus)) {
			status = MOBILESIGNSTATUS_STOP;
		}
		titleRowFlex.getItems().add(getStatusLabel(uniqKey, status));
		return titleRowFlex;
	}

	private LabelAp getStatusLabel(String uniqKey, String status) {
		HRLabelAp.Builder statusBuilder = new HRLabelAp.Builder(
				uniqKey + "status").setFontSize(12).setRadius("2px").setPaddingLeft("8px").setPaddingRight("8px");
		// Pending, signing and null share the blue styling, with null falling through to the
		// no-status text; a non-null value that is none of the four constants gets neither colours
		// nor a name.
		if (status == null || MOBILESIGNSTATUS_PENDING.equals(status) || MOBILESIGNSTATUS_SIGNING.equals(status)) {
			statusBuilder
					.setBorderLeft("#276FF5 solid 0.5px").setBorderRight("#276FF5 solid 0.5px")
					.setBorderTop("#276FF5 solid 0.5px").setBorderBottom("#276FF5 solid 0.5px")
					.setForeColor("#85B8FF").setBackColor("#F2F9FF");
			if (MOBILESIGNSTATUS_PENDING.equals(status)) {
				statusBuilder.setName(
						ResManager.loadKDString("待签署", "ContractInformationPlugin_0", "hr-hlcm-formplugin",
								new Object[0]));
			} else if (MOBILESIGNSTATUS_SIGNING.equals(status)) {
				statusBuilder.setName(
						ResManager.loadKDString("签署中", "ContractInformationPlugin_1", "hr-hlcm-formplugin",
								new Object[0]));
			} else {
				statusBuilder.setName(
						ResManager.loadKDString("暂无状态", "ContractInformationPlugin_4", "hr-hlcm-formplugin",
								new Object[0]));
			}
		} else if (MOBILESIGNSTATUS_FINISH.equals(status)) {
			statusBuilder
					.setBorderLeft("#6DD18E solid 0.5px").setBorderRight("#6DD18E solid 0.5px")
					.setBorderTop("#6DD18E solid 0.5px").setBorderBottom("#6DD18E solid 0.5px")
					.setForeColor("#1BA854").setBackColor("#F2FFF5");
			statusBuilder.setName(
					ResManager.loadKDString("完成签署", "ContractInformationPlugin_2", "hr-hlcm-formplugin",
							new Object[0]));
		} else if (MOBILESIGNSTATUS_STOP.equals(status)) {
			statusBuilder
					.setBorderLeft("#FF8088 solid 0.5px").setBorderRight("#FF8088 solid 0.5px")
					.setBorderTop("#FF8088 solid 0.5px").setBorderBottom("#FF8088 solid 0.5px")
					.setForeColor("#FB2323").setBackColor("#FFF2F4");
			statusBuilder.setName(
					ResManager.loadKDString("已终止", "ContractInformationPlugin_3", "hr-hlcm-formplugin",
							new Object[0]));
		}
		LabelAp labelAp = statusBuilder.build();
		labelAp.setLineHeight("20px");
		return labelAp;
	}

	private FlexPanelAp createPeriodRow(String uniqKey, DynamicObject entryRow) {
		String typeName = entryRow.getString("entryperiodtype.name");
		// The row exists only when the period type has a name; otherwise null is returned and
		// getItem leaves it out.
		if (HRStringUtils.isNotEmpty(typeName)) {
			FlexPanelAp periodRowFlex = this.getBaseRowFlex(uniqKey + "periodRow");
			boolean nonFixed = ContractPeriodTypeEnum.NONFIXED.getPkId() == entryRow.getLong("entryperiodtype.id");
			String unitName = null;
			// Only a type other than non-fixed with a set entryperiod gets a duration, so the
			// label below reads "type : duration"; otherwise unitName stays null and it shows the
			// type name alone.
			if (!nonFixed) {
				BigDecimal entryperiod = entryRow.getBigDecimal("entryperiod");
				String entryperiodunit = entryRow.getString("entryperiodunit");
				if (entryperiod != null) {
					// Rounds to one decimal and drops a trailing ".0": 3 becomes "3.0" then "3",
					// while 2.55 becomes "2.6" and stays; the unit text from PeriodUnitEnum is
					// appended right after the number.
					String per = entryperiod.setScale(1, RoundingMode.HALF_UP).toString();
					if (per.length() > 2 && per.endsWith(".0")) {
						per = per.substring(0, per.length() - 2);
					}
					unitName = per + PeriodUnitEnum.getValueByKey(entryperiodunit);
				}
			}

			// 时长类型
			LabelAp periodTypelabel = new HRLabelAp.Builder(uniqKey + "periodtype").setShrink(1).setGrow(0)
					.setFontSize(14)
					.setName(((!nonFixed && unitName != null) ? typeName + " : " + unitName : typeName))
					.setHeight(new LocaleString("22px")).setForeColor("#999999").build();
			periodRowFlex.getItems().add(periodTypelabel);
			return periodRowFlex;
		}
		return null;
	}

	private FlexPanelAp createDateRow(String uniqKey, DynamicObject entryRow) {
		Date startDate = entryRow.getDate("entrystartdate");
		Date endDate = entryRow.getDate("entryenddate");
		// No start date means no date row; with a start but no end only the start is shown, and
		// dates are formatted as yyyy-MM-dd into the localised template by String.format.
		if (startDate != null) {
			String dateText;
			if (endDate == null) {
				dateText = String.format(
						ResManager.loadKDString("开始于%s", "ContractInformationPlugin_5", "hr-hlcm-formplugin",
								new Object[0]),
						HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
			} else {
				dateText = String.format(ResManager.loadKDString("开始于%1$s，结束于%2$s。", "ContractInformationPlugin_6",
						"hr-hlcm-formplugin", new Object[0]), HRDateTimeUtils.format(startDate, "yyyy-MM-dd"),
						HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
			}
			FlexPanelAp dateRowFlex = this.getBaseRowFlex(uniqKey + "dateRow");
			// 开始结束日期
			LabelAp periodlabel = new HRLabelAp.Builder(uniqKey + "period").setShrink(1).setGrow(0).setFontSize(14)
					.setName(dateText).setHeight(new LocaleString("22px")).setForeColor("#212121").build();
			dateRowFlex.getItems().add(periodlabel);
			return dateRowFlex;
		}
		return null;
	}

	/**
	 * 预签署文件附件行
	 */
	private FlexPanelAp createFileRow(String uniqKey, DynamicObject entryRow) {
		List<Map<String, Object>> attachDataList = getAttachDataList(entryRow);
		// A null list means the entry has no pre-sign document, so no file row is added.
		if (attachDataList != null) {
			FlexPanelAp fileRowFlex = this.getBaseRowFlex(uniqKey + "file");
			// Side padding is set to 0px here, while the other rows keep the 12px from
			// getBaseRowFlex.
			fileRowFlex.getStyle().getPadding().setLeft("0px");
			fileRowFlex.getStyle().getPadding().setRight("0px");
			// attachment
			AttachmentPanelAp attachmentPanelAp = new AttachmentPanelAp();
			attachmentPanelAp.setCollapsible(false);
			attachmentPanelAp.setKey(uniqKey + "attachment");
			attachmentPanelAp.setName(new LocaleString(uniqKey + "attachment"));
			attachmentPanelAp.setWidth(new LocaleString("100%"));
			attachmentPanelAp.setLock("view,edit,new,submit,audit");
			attachmentPanelAp.setShrink(0);
			attachmentPanelAp.setGrow(0);
			// 标题是否显示
			attachmentPanelAp.setShowTitle(false);
			// 不显示附件提示
			attachmentPanelAp.setShowAttachmentTips(false);
			// The attachment data is pushed to the client as the value property v of the control
			// with the same key as the panel.
			IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
			proxy.setFieldProperty(uniqKey + "attachment", "v", attachDataList);
			fileRowFlex.getItems().add(attachmentPanelAp);
			// 跳过查看权限
			this.getPageCache().put(attachmentPanelAp.getKey(),
					(String) (attachDataList.get(0).get("uid")));
			return fileRowFlex;
		}
		return null;
	}

	/**
	 * Returns null for a blank presigndocurl, otherwise a one-element list describing the document
	 * in the attachment panel's data format.
	 */
	private static List<Map<String, Object>> getAttachDataList(DynamicObject entryRow) {
		String entityId = "hlcm_contractfileother";
		String docId = entryRow.getString("presigndocurl");
		if (!HRStringUtils.isBlank(docId)) {
			List<Map<String, Object>> attachDataList = new ArrayList<>();
			Map<String, Object> attachMap = new HashMap<>();
			FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
			String url = attachFileServiceExt.getRealPath(docId);
			// The file name is the part of the resolved real path after the last slash, e.g. a
			// path ending in /docs/contract.pdf gives contract.pdf.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			try {
				// The URL is rebuilt from the docId with its version suffix removed and
				// URL-encoded; if encoding throws, only a log entry is written and url keeps the
				// real path.
				url = URLEncoder.encode(removeUrlVersion(docId), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.error(e);
			}
			try {
				// 防盗链、用户查看鉴权
				String fullUrl = UrlService.getAttachmentFullUrl(url);
				String attUrl = fullUrl;
				attUrl = AttachmentUrlUtil.appendFileUrlSecureGuestParam(attUrl);
				// 下载
				attachMap.put("url", attUrl);
				attachMap.put("relativeUrl", docId);
				attachMap.put("downloadFilePath", AttachmentManageUtil.getPath(attUrl, true));
				// 预览
				String previewUrl = fullUrl.replace("download.do", "preview.do");
				attachMap.put("previewurl", AttachmentUrlUtil.appendFileUrlSecureGuestParam(previewUrl));
				attachMap.put("previewFilePath", AttachmentManageUtil.getPath(previewUrl, false));
			} catch (Exception e) {
				LOGGER.error("available1 error", e);
				throw new KDException(e, BosErrorCode.systemError);
			}

			// 组件基本信息
			attachMap.put("uid", getUid().toString());
			attachMap.put("name", fileName);
			if (HRStringUtils.isNotEmpty(fileName)) {
				int idx = fileName.lastIndexOf(".");
				// The type is the text after the last dot; idx > 0 skips names with no dot or only
				// a leading one, e.g. ".pdf" gives no type while "a.pdf" gives pdf.
				if (idx > 0) {
					attachMap.put("type", fileName.substring(idx + 1));
				}
			}
			int size = 0;
			// The size comes from reading the whole file into memory and counting its bytes, then
			// is stored as a string; an IO failure aborts with a system-error KDException.
			try (InputStream inputStream = FileServiceFactory.getAttachmentFileService()
					.getInputStream(attachFileServiceExt.getRealPath(removeUrlVersion(docId)))) {
				size = ByteStreams.toByteArray(inputStream).length;
			} catch (IOException ex) {
				LOGGER.error("available2 error", ex);
				throw new KDException(ex, BosErrorCode.systemError);
			}
			attachMap.put("size", size + "");
			attachMap.put("fattachmentpanel", "paperattachment");
			attachMap.put("entityNum", entityId);
			attachMap.put("billPkId", String.valueOf(entryRow.getLong("id")));
			attachMap.put("status", "success");
			attachMap.put("client", null);
			attachMap.put("visible", "1111");
			attachDataList.add(attachMap);
			return attachDataList;
		}
		return null;
	}

	/**
	 * Removes every occurrence of the literal ?v=1, e.g. "a/b.pdf?v=1" becomes "a/b.pdf"; any
	 * other suffix is left as it is.
	 */
	public static String removeUrlVersion(String versionUrl) {
		return versionUrl.replace("?v=1", "");
	}

	/**
	 * Joins rc-upload-, the current time in milliseconds, a dash and a random digit from 1 to 9,
	 * since the upper bound 10 of nextInt is exclusive; two calls in the same millisecond can
	 * repeat a value.
	 */
	private static StringBuffer getUid() {
		StringBuffer uid = new StringBuffer("rc-upload-");
		uid.append(new Date().getTime());
		uid.append("-");
		int index = RandomUtils.nextInt(1, 10);
		uid.append(index);
		return uid;
	}

	/**
	 * Card container: a vertical column with 12px top and bottom padding and a thin bottom
	 * divider, which afterBindData removes from the last card.
	 */
	private FlexPanelAp getItemFlex(String uniqKey) {
		return new HRFlexPanelAp.Builder(
				uniqKey).setShrink(0).setGrow(0).setPaddingTop("12px").setPaddingBottom("12px")
				.setBorderBottom("0.5px_solid_#E5E5E5").setDirection("column").build();
	}

	/**
	 * Shared horizontal row layout with 12px side padding and no wrapping; callers add labels or
	 * change the padding after building.
	 */
	private FlexPanelAp getBaseRowFlex(String key) {
		return new HRFlexPanelAp.Builder(key).setShrink(1)
				.setGrow(1).setWidth("100%").setAlignSelf("center").setDirection("row").setAlignItems("center")
				.setWrap(false).setPaddingLeft("12px").setPaddingRight("12px").build();
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		OperationContext operationContext = OperationContext.get();
		LOGGER.info("ContractInformationPlugin#getOpMethod:{}",
				operationContext != null ? operationContext.getOpMethod() : null);
		// Only a permissionQuery whose op key has a cached uid is handled; such keys are
		// attachment panel keys cached by createFileRow, and every other control proceeds
		// normally.
		if (operationContext != null && "permissionQuery".equals(operationContext.getOpMethod())) {
			// 跳过查看权限
			String uid = this.getPageCache().get(operationContext.getOpKey());
			if (!HRStringUtils.isBlank(uid)) {
				// Clearing the control skips the normal permission handling; the client panel is
				// instead told directly that preview and download are allowed for that uid.
				e.setControl(null);
				LOGGER.info("ContractInformationPlugin#permissionQuery");
				ClientViewProxy clientViewProxy = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
				Map<String, Object> data = new HashMap<>();
				data.put("uid", uid);
				data.put("previewPermission", true);
				data.put("downloadPermission", true);
				clientViewProxy.invokeControlMethod(operationContext.getOpKey(), "setAttachmentPermission",
						new Object[] { data });
			}
		}
	}
}

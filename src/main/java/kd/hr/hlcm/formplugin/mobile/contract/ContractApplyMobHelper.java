/*
 * Supplies the mobile contract-apply forms with person-card parameters, decides whether the
 * contract template preview entry is shown, and builds the payload used to preview a contract
 * attachment. One shared instance holds no per-call state beyond the logger and the image
 * extension list, so plugins call getInstance and pass in their own view or model. Person data
 * flows from the form's data entity through buildPersonCardParams and a job grade/level query into
 * the show parameter's custom params. A preview runs getAttachmentUrl, then
 * getPreviewUrlAttachment, which resolves or generates a file id for one entry row, then
 * getPreviewUrlResult, which hashes the file and assembles the preview and download urls.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.infrastructure.client.hrpi.IHrpiService;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * hr-hlcm-formplugin 用工申请手机表单帮助类
 *
 */
public class ContractApplyMobHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractApplyMobHelper.class);

    private ContractApplyMobHelper() {
    }

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final ContractApplyMobHelper CONTRACT_APPLY_MOB_HELPER = new ContractApplyMobHelper();

    /**
     * Lowercase only: isImageFile compares exactly, so an extension such as "JPG" is not treated
     * as an image.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "tiff"};


    public static ContractApplyMobHelper getInstance() {
        return CONTRACT_APPLY_MOB_HELPER;
    }


    /**
     * 设置人员自定义参数
     *
     * @param mobileFormShowParameter
     */
    public void setPersonCustomParams(MobileFormShowParameter mobileFormShowParameter, IDataModel model) {
        // 从界面数据获取人员信息
        DynamicObject dataEntity = model.getDataEntity();
        // This map is empty when the form has no assignment or the card lookup returns nothing,
        // yet the job grade and level below can still be added to it.
        Map<String, Object> personInfoMap = buildPersonCardParams(dataEntity);
        //获取职级信息
        long empId = dataEntity.getLong("employee.id");
        // Looks up the employee's current job relation on the primary assignment; when no row
        // matches, dy is null and the jobgrade and joblevel keys are left out of the map.
        DynamicObject dy = CommonRepository.queryOne("hrpi_empjobrel", "id,jobgrade,joblevel", new QFilter[]{
                new QFilter("employee", "=", empId),
                new QFilter("assignment.isprimary", "=", "1"),
                new QFilter("iscurrentdata", "=", "1")
        });
        if (Objects.nonNull(dy)) {
            personInfoMap.put("jobgrade", dy.getString("jobgrade.name"));
            personInfoMap.put("joblevel", dy.getString("joblevel.name"));
        }
        // The whole custom parameter map of the show parameter is set to this map.
        mobileFormShowParameter.setCustomParams(personInfoMap);
    }


    /**
     * 构建我的名片相关的人员参数
     *
     * @return CardParams
     */
    private Map<String, Object> buildPersonCardParams(DynamicObject dy) {
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject assignmentDy = dy.getDynamicObject("assignment");
        // Without an assignment no card lookup is made and an empty map is returned.
        if (assignmentDy != null) {
            Map<String, Object> personCardInfoMap = IHrpiService.getInstance().getCardFieldsByAssignmentId(assignmentDy.getLong("id"));
            if (!CollectionUtils.isEmpty(personCardInfoMap)) {
                params.put("name", personCardInfoMap.get("name"));
                params.put("employeeno", personCardInfoMap.get("empnumber"));
                // 头像
                params.put("avatar", HRImageUrlUtil.getImageFullUrl((String) personCardInfoMap.get("headsculpture")));
                params.put("company", personCardInfoMap.get("company"));
                params.put("department", personCardInfoMap.get("adminorg"));
                params.put("baselocation", personCardInfoMap.get("location"));
                // 国籍
                String nation = (String) personCardInfoMap.get("nationality");
                params.put("nation", nation);
                params.put("gender", personCardInfoMap.get("gender"));
                // String.valueOf turns a missing gender_id into the text "null" rather than a null
                // value.
                params.put("genderid", String.valueOf(personCardInfoMap.get("gender_id")));
                params.put("laborrelstatus", personCardInfoMap.get("laborrelstatus"));
                params.put("laborreltype", personCardInfoMap.get("laborreltype"));
                params.put("postype", personCardInfoMap.get("postype"));

                // Runs only when card data exists; position and job are always copied, the
                // superior list only when it has entries.
                setSuperiorAndOrgLeader(personCardInfoMap, params);
            }
        }
        return params;
    }

    private void setSuperiorAndOrgLeader(Map<String, Object> personCardInfoMap, Map<String, Object> params) {
        //汇报关系
        List<Map<String, Object>> superiorinfo = (List<Map<String, Object>>) personCardInfoMap.get("superiorinfo");
        params.put("position", personCardInfoMap.get("position"));
        params.put("job", personCardInfoMap.get("job"));
        if (HRCollUtil.isNotEmpty(superiorinfo)) {
            params.put("superior", superiorinfo);
        }
    }

    public void isTemplateView(IFormView view) {
        //根据合同/协议类分录行的合同模板和附件控制预览入口
        String entityIdStr = view.getEntityId();
        // Only these four form ids are handled; any other form leaves the preview entry as it is.
        if ("hlcm_contractapplynew".equals(entityIdStr) ||
                "hlcm_contractapplyrenew".equals(entityIdStr) ||
                "hlcm_contractapplychange".equals(entityIdStr) ||
                "hlcm_empprotocolnew".equals(entityIdStr)) {
            IDataModel dataModel = view.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            // Every contract or protocol row overwrites the same two controls, so the last such
            // row decides the final state; for example, row 0 with a template and file followed by
            // row 2 without a template leaves the entry hidden and disabled.
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                if (isContractType(entryEntity)) {
                    LOGGER.info("Entry contract type:{}", index);
                    Object contractTemplate = entryEntity.get("contracttemplate");
                    if (HRObjectUtils.isEmpty(contractTemplate)) {
                        LOGGER.info("Entry contract type and ContractTemplate is empty:{}", index);
                        view.setVisible(false, "vectorap");
                        view.setEnable(Boolean.FALSE, "contractemplateflex");
                    } else {
                        LOGGER.info("Entry contract type and ContractTemplate is not empty:{}", index);
                        String fileName = entryEntity.getString("attachmentfield1");
                        LOGGER.info("Entry contract type and fileName is : {}", fileName);
                        // The entry is shown and clickable only when the row has a template and
                        // attachmentfield1 holds text.
                        view.setVisible(HRStringUtils.isNotEmpty(fileName), "vectorap");
                        view.setEnable(HRStringUtils.isNotEmpty(fileName), "contractemplateflex");
                    }
                }
            }
        }
    }


    public void isDetailTemplateView(IFormView view) {
        //根据父页面当前分录行的合同模板和附件控制明细页面预览入口
        IFormView parentView = view.getParentView();
        // Needs a parent view and a current row on its entryentity; the detail page reads the row
        // selected there rather than its own data.
        IDataModel parentModel = parentView.getModel();
        int index = parentModel.getEntryCurrentRowIndex("entryentity");
        DynamicObject entryEntity = parentModel.getEntryRowEntity("entryentity", index);
        Object contractTemplate = entryEntity.get("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("Entry contract type and ContractTemplate is empty:{}", index);
            // Both preview icons and both detail panels are switched together, the same rule as
            // isTemplateView.
            view.setVisible(false, "vectorap", "vectorap1");
            view.setEnable(Boolean.FALSE, "entrytemplateflex", "entryattachmentflex");
        } else {
            LOGGER.info("Entry contract type and ContractTemplate is not empty:{}", index);
            String fileName = entryEntity.getString("attachmentfield1");
            LOGGER.info("Entry contract type and fileName is : {}", fileName);
            view.setVisible(HRStringUtils.isNotEmpty(fileName), "vectorap", "vectorap1");
            view.setEnable(HRStringUtils.isNotEmpty(fileName), "entrytemplateflex", "entryattachmentflex");
        }
    }


    private boolean isContractType(DynamicObject entryEntity) {
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        // A row counts as contract or protocol only when its type's group id equals the CON or EMP
        // category id; a missing type counts as neither.
        if (ContractTypeCatEnum.CON.getPkId() != entryContractType.getLong("group.id") &&
                ContractTypeCatEnum.EMP.getPkId() != entryContractType.getLong("group.id")) {
            return false;
        }
        return true;
    }


    public Map<String, Object> getAttachmentUrl(IFormView view) {
        Map<String, Object> attachmentUrlMap = new HashMap<>();
        IDataModel dataModel = view.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        // Each contract or protocol row replaces the map, so the result is that of the last such
        // row: an empty map when no row matches, or null when that row has no template or no
        // resolvable url.
        for (int index = 0; index < entryEntities.size(); index++) {
            DynamicObject entryEntity = entryEntities.get(index);
            if (isContractType(entryEntity)) {
                attachmentUrlMap = getPreviewUrlAttachment(index, view);
            }
        }
        return attachmentUrlMap;
    }

    public Map<String, Object> getPreviewUrlAttachment(int index, IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject entryEntity = model.getEntryRowEntity("entryentity", index);
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        // First choice for the file is the row's pre-sign document; only when it resolves to an
        // empty id is a file found or generated below.
        String fileId = attachFileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        // A row without a template returns null before any lookup or generation takes place.
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            return null;
        }
        if (HRStringUtils.isEmpty(fileId)) {
            String entityId = view.getEntityId();
            DynamicObject dataEntity = model.getDataEntity();
            // On contract file forms the sign bill is found by the contract number; every other
            // form generates from its own apply bill loaded by id.
            boolean isContractFileForm = HRStringUtils.equals(entityId, "hlcm_contract")
                    || HRStringUtils.equals(entityId, "hlcm_contractfileemp")
                    || HRStringUtils.equals(entityId, "hlcm_contractfileother");
            DynamicObject signBill;
            if (isContractFileForm) {
                signBill = ContractSignApplyRepository.getInstance().getByContractNumber(null, dataEntity.getString("number"));
                if (HRObjectUtils.isEmpty(signBill)) {
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, dataEntity.getPkValue());
                    // Assumes the contract's entry at the same index matches the form row; the
                    // template history it references supplies the stored template file.
                    DynamicObject contractTemplateEntry = contract.getDynamicObjectCollection("entryentity").get(index);
                    DynamicObject contractTemplateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null,
                            contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
                    DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(contractTemplateHis.getString("id"),
                            "hlcm_contracttemplatehis", "ffileid");
                    // Takes the ffileid of the first attachment of the template history, or null
                    // when it has none.
                    fileId = Stream.of(attachments).findFirst().map(attachment -> attachment.getString("ffileid")).orElse(null);
                } else {
                    // Generates the contract file from the sign bill row with the same index as
                    // the form row.
                    fileId = ISignManageService.getInstance().replaceKeywordGenContract(signBill, signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
                }
            } else {
                signBill = CommonRepository.queryById("hlcm_contractapplybase", null, dataEntity.getLong("id"));
                fileId = ISignManageService.getInstance().replaceKeywordGenContract(signBill, signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
            }
        }
        // When the path resolves to empty text no preview can be built and null is returned.
        String url = attachFileServiceExt.getRealPath(fileId);
        if (HRStringUtils.isEmpty(url)) {
            return null;
        }
        return getPreviewUrlResult(url, fileId);
    }


    private Map<String, Object> getPreviewUrlResult(String url, String fileId) {
        // The file name is the text after the last slash and the extension the text after the last
        // dot; for "a/b/report.pdf" that gives "report.pdf" and "pdf", and a name with no dot
        // yields the whole name as its extension.
        int beginIndex = url.lastIndexOf("/");
        String fileName = url.substring(beginIndex + 1);
        FileService fileService = FileServiceFactory.getAttachmentFileService();

        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        // 根据文件全名获取文件后缀
        String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
        String md5 = null;
        // Reads the whole file to compute its MD5 hex digest; an IOException is rethrown as a
        // KDException with the system error code.
        try (InputStream inputStream = fileService.getInputStream(url)) {
            md5 = DigestUtils.md5Hex(inputStream);
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
        // The current session's CSRF token is appended to the preview url as kd_cs_ticket.
        String csrfToken = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
        resultMap.put("md5", md5);
        resultMap.put("supportOnlinePreview", true);
        resultMap.put("fileName", fileName);
        resultMap.put("fileId", fileId);
        resultMap.put("fileExt", fileExt);
        String attachmentPreviewUrl = UrlService.getAttachmentPreviewUrl(url) + "&kd_cs_ticket=" + csrfToken;
        resultMap.put("previewUrl", attachmentPreviewUrl);
        resultMap.put("previewType", "0");
        try {
            // The preview url above is built from the raw path, while the download url below is
            // built from this UTF-8 encoded form.
            url = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(), e);
            throw new KDException(e, BosErrorCode.systemError);
        }
        // Images also get urlList, a one-element array holding the preview url.
        if (isImageFile(fileExt)) {
            List<String> urlList = new ArrayList<>();
            urlList.add(attachmentPreviewUrl);
            resultMap.put("urlList", urlList.toArray());
        }
        String downloadUrl = UrlService.getAttachmentFullUrl(url);
        // The download url is passed through encryptSession before it is returned.
        resultMap.put("downloadUrl", EncreptSessionUtils.encryptSession(downloadUrl));
        // 预览和下载地址带有会话凭证，不写入日志
        LOGGER.info("ContractApplyMobHelper#result fileId:{}, fileName:{}, fileExt:{}", fileId, fileName, fileExt);
        return resultMap;
    }

    /**
     * Receives an extension, not a full name, and matches it exactly and case-sensitively against
     * IMAGE_EXTENSIONS; a null argument throws NullPointerException.
     */
    public boolean isImageFile(String fileExt) {
        for (String extension : IMAGE_EXTENSIONS) {
            if (fileExt.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}

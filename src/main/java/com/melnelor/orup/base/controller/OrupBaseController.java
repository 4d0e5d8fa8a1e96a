/*
 * Exposes organization, user, role, realm and function data as a Spring REST controller under
 * /orup and also implements OrupRemoteService for in-process callers. Nearly every method forwards
 * its arguments unchanged to the injected OrupAdapterService and returns that result, so the
 * adapter field is the only state the methods share. A few HTTP endpoints first resolve the
 * calling user from the request through DistSecurityContextHolder and then act on that user. The
 * rest adjust input before delegating: they pick a realm, replace a null array with an empty list,
 * or fill in a missing login name.
 */
package com.melnelor.orup.base.controller;

import com.melnelor.common.security.core.DistSecurityContextHolder;
import com.melnelor.common.security.vo.FunctionVO;
import com.melnelor.common.security.vo.OrgVO;
import com.melnelor.common.security.vo.RealmVO;
import com.melnelor.common.security.vo.RoleVO;
import com.melnelor.common.security.vo.UserSecretKeyVO;
import com.melnelor.common.security.vo.UserVO;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.tree.TreeNodeVO;
import com.melnelor.orup.service.OrupAdapterService;
import com.melnelor.orup.service.OrupRemoteService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 基础模块 组织机构 出口服务
 */
@Tag(name = "组件-机构")
@RestController
@RequestMapping("/orup")
public class OrupBaseController implements OrupRemoteService {

    /**
     * Injected with required = false, so Spring leaves this null when no OrupAdapterService bean
     * exists. Every method except getCurrentUser dereferences it, so they all depend on an adapter
     * bean being present.
     */
    @Autowired(required = false)
    OrupAdapterService orupAdapter;

    /**
     * 获取当前用户
     */
    @Operation(summary = "获取当前用户", description = "获取当前用户")
    @ResponseBody
    @RequestMapping(value = "getCurrentUser", method = RequestMethod.GET)
    public UserVO getCurrentUser(HttpServletRequest request) {
        // Reads the user straight from the request's security context and never touches the
        // adapter.
        return DistSecurityContextHolder.getCurrentUser(request);
    }

    /**
     * HTTP variant of saveRole: it sets the role's realm from the user given by userId before
     * saving, which overrides any realmGuid already in the request body.
     */
    @Operation(summary = "角色：保存", description = "保存角色")
    @ResponseBody
    @RequestMapping(value = "role/save", method = RequestMethod.POST)
    public RoleVO saveRole(@Parameter(name = "userId", description = "用户id", required = true) @RequestParam("userId") Integer userId,
                           @Parameter(description = "角色", required = true) @RequestBody RoleVO roleVO,
                           HttpServletRequest request) {

        // The numeric id is turned into a UserVO so that its guid can be used for the realm
        // lookup, which is keyed by guid rather than id.
        UserVO userVO = this.orupAdapter.getUser(userId);
        List<RealmVO> list = this.orupAdapter.listManagedRealmsOfUser(userVO.getGuid());
        // The first managed realm wins. For example, a user who manages realms [R1, R2] gets
        // role.realmGuid = R1. A user who manages none gets their own realmGuid, so the role
        // always receives some realm from this user.
        if (list.size() > 0) {
            roleVO.setRealmGuid(list.get(0).getGuid());
        } else {
            roleVO.setRealmGuid(userVO.getRealmGuid());
        }

        // Saved through the same adapter save call that the one-argument saveRole uses, only after
        // the realm has been set.
        return this.orupAdapter.save(roleVO);
    }

    @Operation(summary = "域：获取管理域", description = "获取域")
    @ResponseBody
    @RequestMapping(value = "realm/listManagedRealmsOfUser", method = RequestMethod.GET)
    public List<RealmVO> listManagedRealmsOfUser(@Parameter(name = "userId", description = "用户id", required = true) @RequestParam("userId") Integer userId,
                                                 HttpServletRequest request) {

        // Resolves id to guid the same way saveRole does, then returns the adapter's managed-realm
        // list for that guid unchanged.
        UserVO userVO = this.orupAdapter.getUser(userId);
        return this.orupAdapter.listManagedRealmsOfUser(userVO.getGuid());
    }

    /**
     * Interface overload with no user lookup: the role keeps whatever realmGuid the caller already
     * put on it.
     */
    @Override
    public RoleVO saveRole(RoleVO bizRole) {
        return orupAdapter.save(bizRole);
    }

    /**
     * The adapter takes the arguments in a different order (org, parent, realm), so the parameters
     * are reordered here rather than passed positionally.
     */
    @Override
    public OrgVO saveOrg(String realmGuid, String parentGuid, OrgVO orgVO) {
        return orupAdapter.addOrg(orgVO, parentGuid, realmGuid);
    }


    @Override
    public RoleVO modifyRole(RoleVO bizRole) {
        return orupAdapter.modifyRole(bizRole);
    }

    @Override
    public List<RealmVO> getAllRealms() {
        return orupAdapter.getAllRealms();
    }

    /**
     * No result is returned; any failure shows up only as an exception from the adapter.
     */
    @Override
    public void addUsersToOrg(String orgGuid, List<String> userGuids) {
        orupAdapter.addUsersToOrg(orgGuid, userGuids);
    }

    @Override
    public List<OrgVO> getOrgsByUserId(int userId) {
        return orupAdapter.getOrgsByUserId(userId);
    }

    /**
     * Arguments are swapped for the adapter: the user object first, then the realm guid.
     */
    @Override
    public UserVO saveUser(String realmGuid, UserVO userVO) {
        return orupAdapter.addUser(userVO, realmGuid);
    }

    @Override
    public Boolean updateOrg(OrgVO bizOrgan) {
        return orupAdapter.updateOrg(bizOrgan);
    }

    @Override
    public Boolean updateUser(UserVO userVO) {
        return orupAdapter.updateUser(userVO);
    }

    /**
     * Forwards to the adapter's saveRoleDirct, a separate call from the save used by both saveRole
     * overloads.
     */
    @Override
    public RoleVO saveRoleDirct(RoleVO bizRole) {
        return this.orupAdapter.saveRoleDirct(bizRole);
    }

    /**
     * The literal "success" is returned only after the adapter call returns normally. If the
     * adapter throws, the exception propagates instead of this string.
     */
    @Override
    public String addRoleMembersToRole(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                       @RequestParam(value = "roleGuid", required = true) String roleGuid,
                                       @Parameter(name = "roleMemberGuids", description = "添加角色GUIDS", required = true)
                                       @RequestParam(value = "roleMemberGuids", required = true) String[] roleMemberGuids) {
        orupAdapter.addRoleMembersToRole(roleGuid, roleMemberGuids);
        return "success";
    }

    @Override
    public RoleVO addRole(RoleVO bizRole) {
        return orupAdapter.addRole(bizRole);
    }

    @Override
    public void deleteRole(String roleGuid) {
        orupAdapter.deleteRole(roleGuid);
    }

    /**
     * Same pattern as addRoleMembersToRole, but adds users rather than roles as members and
     * returns "success" once the adapter call completes.
     */
    @Override
    public String addUserMembersToRole(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                       @RequestParam(value = "roleGuid", required = true) String roleGuid,
                                       @Parameter(name = "userMemberGuids", description = "添加用户guids", required = true)
                                       @RequestParam(value = "userMemberGuids", required = true) String[] userMemberGuids) {
        orupAdapter.addUserMembersToRole(roleGuid, userMemberGuids);
        return "success";
    }

    /**
     * Removes the given member guids from the role and then returns "success"; the adapter's own
     * outcome is not reported.
     */
    @Override
    public String deleteMembersFromRole(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                        @RequestParam(value = "roleGuid", required = true) String roleGuid,
                                        @Parameter(name = "memberGuids", description = "删除成员GUID", required = true)
                                        @RequestParam(value = "memberGuids", required = true) String[] memberGuids) {
        orupAdapter.deleteMembersFromRole(roleGuid, memberGuids);
        return "success";
    }

    /**
     * roleType, condition, pageIndex and pageSize are optional and reach the adapter as null when
     * absent. Only realm is normalized.
     */
    @Override
    public Page<RoleVO> searchRole(@Parameter(name = "roleType", description = "角色类型岗位角色2、系统角色1、业务角色3") @RequestParam(value = "roleType", required = false) Integer roleType,
                                   @Parameter(name = "condition", description = "查询条件") @RequestParam(value = "condition", required = false) String condition,
                                   @Parameter(name = "pageIndex", description = "第几页") @RequestParam(value = "pageIndex", required = false) Integer pageIndex,
                                   @Parameter(name = "pageSize", description = "一页多少条") @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                   @Parameter(name = "realm", description = "域GUID") @RequestParam(value = "realm", required = false) String[] realm) throws IOException {
        // Arrays.asList throws on a null array, so a missing realm parameter becomes an empty
        // array and the adapter receives an empty list rather than null.
        if (realm == null) {
            realm = new String[0];
        }
        return orupAdapter.searchRole(roleType, condition, pageIndex, pageSize, Arrays.asList(realm));
    }

    /**
     * Maps to the adapter's getStationRolesOfRole, which has a different name from this method.
     */
    @Override
    public List<RoleVO> getStationRoleByBusinessRole(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                                     @RequestParam("roleGuid") String roleGuid) {
        return this.orupAdapter.getStationRolesOfRole(roleGuid);
    }

    @Override
    public List<RoleVO> getSysRoleByBusinessRole(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                                 @RequestParam("roleGuid") String roleGuid) {
        return this.orupAdapter.getSysRolesOfRole(roleGuid);
    }

    @Override
    public List<UserVO> getUsersByBusinessRole(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                               @RequestParam("roleGuid") String roleGuid) {
        return orupAdapter.getUsersOfRole(roleGuid);
    }

    /**
     * Collection overload: it forwards to the adapter's getUserByBusinessRole with the whole
     * collection, while getUserByBusinessRole below passes a single guid to the same adapter
     * method name.
     */
    @Override
    public List<UserVO> getUsersByBusinessRoleGuids(@Parameter(name = "roleGuid", description = "角色GUID", required = true)
                                                    @RequestParam("roleGuid") Collection<String> roleGuids) {
        return orupAdapter.getUserByBusinessRole(roleGuids);
    }

    /**
     * Same paging contract as searchRole, with state in place of roleType.
     */
    @Override
    public Page<UserVO> searchUser(@Parameter(name = "state", description = "状态 挂起、激活、正常") @RequestParam(value = "state", required = false) Integer state,
                                   @Parameter(name = "condition", description = "查询条件") @RequestParam(value = "condition", required = false) String condition,
                                   @Parameter(name = "pageIndex", description = "第几页") @RequestParam(value = "pageIndex", required = false) Integer pageIndex,
                                   @Parameter(name = "pageSize", description = "一页多少条") @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                   @Parameter(description = "域GUID", required = false) @RequestParam(value = "realm", required = false) String[] realm) throws IOException {
        // Same null-to-empty guard as in searchRole, so the adapter always receives a list.
        if (realm == null) {
            realm = new String[0];
        }
        return orupAdapter.searchUser(state, condition, pageIndex, pageSize, Arrays.asList(realm));
    }

    @Override
    public List<RoleVO> listRoleByUserId(@Parameter(name = "userId", description = "用户ID", required = true)
                                         @RequestParam("userId") Integer userId) {
        return orupAdapter.listRoleByUserId(userId);
    }

    public List<RoleVO> listRoleWithBusinessRoleByUserId(@Parameter(name = "userId", description = "用户ID", required = true)
                                                         @RequestParam("userId") Integer userId) {
        return orupAdapter.listRoleWithBIZRoleByUserId(userId);
    }

    /**
     * effectRoleIds is passed through as the second argument of the adapter's
     * listRoleWithBIZRoleByUserId.
     */
    @Override
    public List<RoleVO> listRoleWithBIZByUserId(@Parameter(name = "userId", description = "用户ID", required = true) @RequestParam("userId") Integer userId,
                                                @Parameter(name = "effectRoleIds", description = "业务角色ID") @RequestParam("effectRoleIds") Collection<String> effectRoleIds) {
        return orupAdapter.listRoleWithBIZRoleByUserId(userId, effectRoleIds);
    }

    @Override
    public List<UserVO> listAllUser() {
        return orupAdapter.listAllUser();
    }

    /**
     * Delegates to the adapter's listAllOrg, whose name differs from this method's.
     */
    @Override
    public List<OrgVO> listOrg() {
        return orupAdapter.listAllOrg();
    }

    /**
     * Not an interface override and not mapped to a request; it returns the adapter's unit list
     * directly.
     */
    public List<OrgVO> listAllUnit() {
        return orupAdapter.listAllUnit();
    }

    /**
     * type is optional and is passed as null when absent; loginName is required.
     */
    @Override
    public List<OrgVO> getUserUnit(@Parameter(name = "type", description = "机构类型单位1、部门2") @RequestParam(value = "type", required = false) Integer type,
                                   @Parameter(name = "loginName", description = "用户登录名", required = true) @RequestParam("loginName") String loginName) {
        return orupAdapter.getUserUnit(type, loginName);
    }

    /**
     * Same arguments as getUserUnit, but the adapter returns a single organization instead of a
     * list.
     */
    @Override
    public OrgVO getUserFirstUnit(@Parameter(name = "type", description = "机构类型单位1、部门2") @RequestParam(value = "type", required = false) Integer type,
                                  @Parameter(name = "loginName", description = "用户登录名", required = true) @RequestParam("loginName") String loginName) {
        return orupAdapter.getUserFirstUnit(type, loginName);
    }

    /**
     * Interface overload in which the caller supplies the user whose password changes.
     */
    @Override
    public String updatePassword(String oldPwd, String newPwd, Integer pwdType, UserVO user) {
        return orupAdapter.changePwd(oldPwd, newPwd, pwdType, user);
    }


    /**
     * HTTP overload: oldPwd, newPwd and pwdType bind from request parameters by name, and the user
     * always comes from the request's security context, so only the caller's own password can be
     * targeted.
     */
    @ResponseBody
    @Operation(summary = "修改：用户密码", description = "修改用户密码")
    @RequestMapping(value = "/user/password/update", method = RequestMethod.POST)
    public String updatePassword(String oldPwd, String newPwd, Integer pwdType,
                                 HttpServletRequest request, HttpServletResponse response) {
        UserVO user = DistSecurityContextHolder.getCurrentUser(request);
        return orupAdapter.changePwd(oldPwd, newPwd, pwdType, user);
    }

    @ResponseBody
    @Operation(summary = "确认：签字密码", description = "确认签字密码")
    @RequestMapping(value = "/verifySign",
            method = {RequestMethod.GET, RequestMethod.POST})
    public String verifySign(
            @Parameter(name = "loginName") @RequestParam(value = "loginName", required = false) String loginName,
            @Parameter(name = "signPwd") @RequestParam("signPwd") String signPwd,
            HttpServletRequest request, HttpServletResponse response) {

        // A missing or empty loginName falls back to the current user. For example, a request
        // carrying only signPwd checks that password against the caller's own login name.
        if (StringUtil.isEmpty(loginName)) {
            UserVO user = DistSecurityContextHolder.getCurrentUser(request);
            loginName = user.getLoginName();
        }

        return orupAdapter.verifySign(loginName, signPwd);
    }

    /**
     * Mapped to GET. The user to update is always the current user, identified by getId() on the
     * security-context user.
     */
    @ResponseBody
    @Operation(summary = "修改：用户手机号", description = "修改用户手机号")
    @RequestMapping(value = "/user/mobilephone/update", method = RequestMethod.GET)
    public String updateMobilephone(String oldPhone, String newPhone,
                                    HttpServletRequest request, HttpServletResponse response) {

        return orupAdapter.updateMobilephone(oldPhone, newPhone, DistSecurityContextHolder.getCurrentUser(request).getId());
    }

    /**
     * resultMode defaults to 1 when absent, and the request body holding organization ids is
     * optional.
     */
    @Override
    public List<Map<String, Object>> getOrgTreeWithUser(@Parameter(name = "realmGuid", description = "域标识", required = false) @RequestParam(value = "realmGuid", required = false) String realmGuid,
                                                        @Parameter(name = "resultMode", description = "返回类型（1代表返回机构+用户、2代表返回机构+角色、3代表返回机构+角色+用户）", required = true) @RequestParam(value = "resultMode", defaultValue = "1") Integer resultMode,
                                                        @Parameter(description = "机构ID数组", required = false) @RequestBody(required = false) Integer[] orgIdOrOrgGuid) {
        // A missing body becomes a new empty ArrayList rather than null, so the adapter always
        // receives a list.
        return orupAdapter.getOrgTreeWithUser(realmGuid, orgIdOrOrgGuid == null ? new ArrayList<>() : Arrays.asList(orgIdOrOrgGuid), resultMode);
    }

    @Override
    public List<FunctionVO> getFunctionsOfUserByGuid(@Parameter(name = "userGuid", description = "userGuid") @RequestParam("userGuid") String userGuid,
                                                     @Parameter(name = "appGuid", description = "appGuid") @RequestParam("appGuid") String appGuid) {
        return this.orupAdapter.getFunctionsOfUserByGuid(userGuid, appGuid);
    }

    /**
     * Lookup by numeric id; the overload further down taking a String looks the user up by login
     * name instead.
     */
    @Override
    public UserVO getUser(Integer userId) {
        return orupAdapter.getUser(userId);
    }

    @Override
    public UserVO getUserByGuid(String guid) {
        return orupAdapter.getUserByGuid(guid);
    }

    @Override
    public List<UserVO> getAllUser() {
        return orupAdapter.getAllUser();
    }

    @Override
    public List<UserVO> getUserByBusinessRole(String guid) {
        return orupAdapter.getUserByBusinessRole(guid);
    }

    @Override
    public List<OrgVO> getOrgsOfRealmByGuid(String realmGuid) {
        return orupAdapter.getOrgsOfRealmByGuid(realmGuid);
    }

    @Override
    public List<FunctionVO> getFunctionsOfUserByGuids(String guid, List<String> appIds) {
        return orupAdapter.getFunctionsOfUserByGuids(guid, appIds);
    }

    @Override
    public OrgVO getOrgById(Integer orgId) {
        return orupAdapter.getOrgById(orgId);
    }

    /**
     * Forwards to the adapter's getOrg, whose name differs from this method's.
     */
    @Override
    public OrgVO getOrgByGuid(String orgGuid) {
        return orupAdapter.getOrg(orgGuid);
    }

    @Override
    public OrgVO getBureau(Integer orgId) {
        return orupAdapter.getBureau(orgId);
    }

    /**
     * type is a primitive int here, so callers must always pass a value.
     */
    @Override
    public List<OrgVO> listOrgByUserId(Integer userId, int type) {
        return orupAdapter.listOrgByUserId(userId, type);
    }

    @Override
    public List<RoleVO> listRoleWithBIZRoleByUserId(Integer id, Collection<String> roleGuids) {
        return orupAdapter.listRoleWithBIZRoleByUserId(id, roleGuids);
    }

    @Override
    public List<RoleVO> listBusinessRoleByUser(Integer userId, List<String> effectRoleIds) {
        return orupAdapter.listBusinessRoleByUser(userId, effectRoleIds);
    }

    @Override
    public List<RoleVO> listRoleById(List<String> roleIdList) {
        return orupAdapter.listRoleById(roleIdList);
    }

    @Override
    public UserVO getUser(String loginName) {
        return orupAdapter.getUser(loginName);
    }

    /**
     * All six filter arguments reach the adapter unchanged and in the same order; the two booleans
     * control recursion for roles and for organizations separately.
     */
    @Override
    public List<UserVO> getUsersOfRolesFilterByOrgIds(List<String> roleGuids, boolean roleRecursive, List<Integer> roleTypes, Collection<Integer> orgIds, boolean orgRecursive, List<Integer> orgTypes) {
        return orupAdapter.getUsersOfRolesFilterByOrgIds(roleGuids, roleRecursive, roleTypes, orgIds, orgRecursive, orgTypes);
    }

    @Override
    public RoleVO getRoleByGuid(String roleGuid) {
        return orupAdapter.getRoleByGuid(roleGuid);
    }

    @Override
    public RoleVO getRoleByName(String roleName) {
        return orupAdapter.getRoleByName(roleName);
    }

    @Override
    public List<UserVO> listBusinessRoleUserFilterByOrganId(String roleName, List<String> effectRoleIds, Integer[] filterOrgIds) {
        return orupAdapter.listBusinessRoleUserFilterByOrganId(roleName, effectRoleIds, filterOrgIds);
    }

    /**
     * The organization type comes first and the organization id second, matching the adapter's
     * parameter order.
     */
    @Override
    public List<UserVO> getUsersByOrgId(Integer type, Integer organizationId) {
        return orupAdapter.getUsersByOrgId(type, organizationId);
    }

    @Override
    public List<OrgVO> getOrgansByUserId(Integer userId) {
        return orupAdapter.getOrgansByUserId(userId);
    }

    @Override
    public List<UserVO> listUserByIdList(List<Integer> userids) {
        return orupAdapter.listUserByIdList(userids);
    }

    @Override
    public List<FunctionVO> getFunctionsOfAppByGuid(String appGuid) {
        return orupAdapter.getFunctionsOfAppByGuid(appGuid);
    }

    /**
     * Uses a raw Collection, so elements of any type are passed on to the adapter without a check
     * here.
     */
    @Override
    public List<TreeNodeVO> getExtOrgTree(String realmGuid, Collection orgIdOrOrgGuid, int resultMode) {
        return orupAdapter.getExtOrgTree(realmGuid, orgIdOrOrgGuid, resultMode);
    }

    /**
     * Returns whatever string the adapter holds for that login name; nothing is transformed here.
     */
    @Override
    public String getLoginPwdOfUserByLoginName(String username) {
        return this.orupAdapter.getLoginPwdOfUserByLoginName(username);
    }

    /**
     * Same as getLoginPwdOfUserByLoginName, but for the signing password that verifySign checks.
     */
    @Override
    public String getSignPwdOfUserByLoginName(String username) {
        return this.orupAdapter.getSignPwdOfUserByLoginName(username);
    }

    @Override
    public List<OrgVO> listUserUnit(Integer userId) {
        return this.orupAdapter.listUserUnit(userId);
    }

    @Override
    public List<UserSecretKeyVO> getUserSecretKeysByUserGuid(String userGuid) {
        return this.orupAdapter.getUserSecretKeysByUserGuid(userGuid);
    }

    @Operation(summary = "机构：通过域的guid获取该域下的单位", description = "通过域的guid获取该域下的单位")
    @RequestMapping(value = "org/listUnitOfRealmByGuid", method = RequestMethod.GET)
    public List<OrgVO> listUnitOfRealmByGuid(@Parameter(name="realmGuid", description = "域guid", required = true) @RequestParam("realmGuid") String realmGuid){
        return this.orupAdapter.listUnitOfRealmByGuid(realmGuid);
    }

    /**
     * Forwards the user id to the adapter's listUserOrg and returns its list unchanged.
     */
    @Override
    public List<OrgVO> listUserOrg(Integer userId) {
        return this.orupAdapter.listUserOrg(userId);
    }

}

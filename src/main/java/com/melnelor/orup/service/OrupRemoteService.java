/*
 * Declares HTTP endpoints for user, org, role, realm and function operations through Spring
 * mapping annotations, binding each method to a path under user/, org/, role/, realm/ or
 * function/. Every write is a POST that carries a whole RoleVO, OrgVO or UserVO as the JSON body
 * where it has one, and every read is a GET. Scalar and array parameters carry no binding
 * annotation, while most list and collection parameters carry @RequestParam, some marked optional.
 * Several names and shapes differ from OrupAdapterService, such as getOrgByGuid for getOrg,
 * listOrg for listAllOrg, updatePassword for changePwd, and realm filters as String arrays.
 */
package com.melnelor.orup.service;

import com.melnelor.common.security.vo.*;
import com.melnelor.common.util.tree.TreeNodeVO;

import java.io.IOException;
import java.util.*;

import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.*;

public interface OrupRemoteService {

    /**
     * The role travels as the JSON body; modifyRole, saveRoleDirct and addRole below post the same
     * shape to their own paths.
     */
    @PostMapping("role/saveRole")
    RoleVO saveRole(@RequestBody RoleVO bizRole);

    /**
     * Only orgVO is the body, with realmGuid and parentGuid left as plain unannotated parameters.
     */
    @PostMapping("org/saveOrg")
    OrgVO saveOrg(String realmGuid, String parentGuid, @RequestBody OrgVO orgVO);

    @PostMapping("role/modifyRole")
    RoleVO modifyRole(@RequestBody RoleVO bizRole);

    @GetMapping("realm/getAllRealms")
    List<RealmVO> getAllRealms();

    /**
     * userGuids is a request parameter list, while orgGuid carries no annotation.
     */
    @PostMapping("org/addUsersToOrg")
    void addUsersToOrg(String orgGuid, @RequestParam List<String> userGuids);

    @GetMapping("org/getOrgsByUserId")
    List<OrgVO> getOrgsByUserId(int userId);

    @PostMapping("user/saveUser")
    UserVO saveUser(String realmGuid, @RequestBody UserVO userVO);

    @PostMapping("org/updateOrg")
    Boolean updateOrg(@RequestBody OrgVO bizOrgan);

    @PostMapping("user/updateUser")
    Boolean updateUser(@RequestBody UserVO userVO);

    @PostMapping("role/saveRoleDirct")
    RoleVO saveRoleDirct(@RequestBody RoleVO bizRole);

    /**
     * This method and the two other member edits below return a String, whereas their
     * OrupAdapterService counterparts are void.
     */
    @PostMapping("role/addRoleMembersToRole")
    String addRoleMembersToRole(String roleGuid, String[] roleMemberGuids);

    @PostMapping("role/addRole")
    RoleVO addRole(@RequestBody RoleVO bizRole);

    /**
     * A POST with no body and no return value; the role is named only by its guid.
     */
    @PostMapping("role/deleteRole")
    void deleteRole(String roleGuid);

    @PostMapping("role/addUserMembersToRole")
    String addUserMembersToRole(String roleGuid, String[] userMemberGuids);

    @PostMapping("role/deleteMembersFromRole")
    String deleteMembersFromRole(String roleGuid, String[] memberGuids);

    /**
     * Declares IOException, as searchUser does, and takes realms as a String array where
     * OrupAdapterService.searchRole takes a List.
     */
    @GetMapping("role/searchRole")
    Page<RoleVO> searchRole(Integer roleType, String condition, Integer pageIndex, Integer pageSize, String[] realm) throws IOException;

    @GetMapping("role/getStationRoleByBusinessRole")
    List<RoleVO> getStationRoleByBusinessRole(String roleGuid);

    @GetMapping("role/getSysRoleByBusinessRole")
    List<RoleVO> getSysRoleByBusinessRole(String roleGuid);

    @GetMapping("role/getUsersByBusinessRole")
    List<UserVO> getUsersByBusinessRole(String roleGuid);

    @GetMapping("role/getUsersByBusinessRoleGuids")
    List<UserVO> getUsersByBusinessRoleGuids(Collection<String> roleGuids);

    @GetMapping("user/searchUser")
    Page<UserVO> searchUser(Integer state, String condition, Integer pageIndex, Integer pageSize, String[] realm) throws IOException;

    @GetMapping("role/listRoleByUserId")
    List<RoleVO> listRoleByUserId(Integer userId);

    /**
     * Three paths list roles together with business roles: this one takes only a user id,
     * listRoleWithBIZByUserId adds an unannotated collection, and listRoleWithBIZRoleByUserId adds
     * an optional one.
     */
    @GetMapping("role/listRoleWithBusinessRoleByUserId")
    List<RoleVO> listRoleWithBusinessRoleByUserId(Integer userId);

    @GetMapping("role/listRoleWithBIZByUserId")
    List<RoleVO> listRoleWithBIZByUserId(Integer userId, Collection<String> effectRoleIds);

    @GetMapping("user/listAllUser")
    List<UserVO> listAllUser();

    @GetMapping("org/listOrg")
    List<OrgVO> listOrg();

    @GetMapping("org/listAllUnit")
    List<OrgVO> listAllUnit();

    @GetMapping("org/getUserUnit")
    List<OrgVO> getUserUnit(Integer type, String loginName);

    @GetMapping("org/getUserFirstUnit")
    OrgVO getUserFirstUnit(Integer type, String loginName);

    /**
     * Both passwords are plain parameters and the user is the JSON body; the answer is a String.
     */
    @PostMapping("user/updatePassword")
    String updatePassword(String oldPwd, String newPwd, Integer pwdType, @RequestBody UserVO user);

    /**
     * The order differs from OrupAdapterService.getOrgTreeWithUser: resultMode comes before the
     * ids, and the ids are an Integer array instead of a List.
     */
    @GetMapping("org/getOrgTreeWithUser")
    List<Map<String, Object>> getOrgTreeWithUser(String realmGuid, Integer resultMode, Integer[] orgIdOrOrgGuid);

    @GetMapping("function/getFunctionsOfUserByGuid")
    List<FunctionVO> getFunctionsOfUserByGuid(String userGuid, String appGuid);

    /**
     * getUser is overloaded, so the two forms are told apart by path: user/getUser takes an
     * Integer id and user/getUserByLoginName takes a login name.
     */
    @GetMapping("user/getUser")
    UserVO getUser(Integer userId);

    @GetMapping("user/getUserByGuid")
    UserVO getUserByGuid(String guid);

    @GetMapping("user/getAllUser")
    List<UserVO> getAllUser();

    /**
     * This path and role/getUsersByBusinessRole above both take one role guid and return users,
     * under near-identical names.
     */
    @GetMapping("role/getUserByBusinessRole")
    List<UserVO> getUserByBusinessRole(String guid);

    @GetMapping("org/getOrgsOfRealmByGuid")
    List<OrgVO> getOrgsOfRealmByGuid(String realmGuid);

    @GetMapping("function/getFunctionsOfUserByGuids")
    List<FunctionVO> getFunctionsOfUserByGuids(String guid, @RequestParam List<String> appIds);

    @GetMapping("org/getOrgById")
    OrgVO getOrgById(Integer orgId);

    @GetMapping("org/getOrgByGuid")
    OrgVO getOrgByGuid(String orgGuid);

    @GetMapping("org/getBureau")
    OrgVO getBureau(Integer orgId);

    @GetMapping("org/listOrgByUserId")
    List<OrgVO> listOrgByUserId(Integer userId, int type);

    @GetMapping("role/listRoleWithBIZRoleByUserId")
    List<RoleVO> listRoleWithBIZRoleByUserId(Integer id, @RequestParam(required = false) Collection<String> roleGuids);

    @GetMapping("role/listBusinessRoleByUser")
    List<RoleVO> listBusinessRoleByUser(Integer userId, @RequestParam(required = false) List<String> effectRoleIds);

    @GetMapping("role/listRoleById")
    List<RoleVO> listRoleById(@RequestParam List<String> roleIdList);

    @GetMapping("user/getUserByLoginName")
    UserVO getUser(String loginName);

    /**
     * roleGuids is the only required collection here; the two boolean flags are plain unannotated
     * parameters.
     */
    @GetMapping("role/getUsersOfRolesFilterByOrgIds")
    List<UserVO> getUsersOfRolesFilterByOrgIds(@RequestParam List<String> roleGuids, boolean roleRecursive, @RequestParam(required = false) List<Integer> roleTypes,
            @RequestParam(required = false) Collection<Integer> orgIds, boolean orgRecursive, @RequestParam(required = false) List<Integer> orgTypes);

    @GetMapping("role/getRoleByGuid")
    RoleVO getRoleByGuid(String roleGuid);

    @GetMapping("role/getRoleByName")
    RoleVO getRoleByName(String roleName);

    /**
     * filterOrgIds is an unannotated Integer array, while effectRoleIds is an optional list.
     */
    @GetMapping("role/listBusinessRoleUserFilterByOrganId")
    List<UserVO> listBusinessRoleUserFilterByOrganId(String roleName, @RequestParam(required = false) List<String> effectRoleIds, Integer[] filterOrgIds);

    @GetMapping("org/getUsersByOrgId")
    List<UserVO> getUsersByOrgId(Integer type, Integer organizationId);

    @GetMapping("org/getOrgansByUserId")
    List<OrgVO> getOrgansByUserId(Integer userId);

    @GetMapping("user/listUserByIdList")
    List<UserVO> listUserByIdList(@RequestParam List<Integer> userids);

    @GetMapping("function/getFunctionsOfAppByGuid")
    List<FunctionVO> getFunctionsOfAppByGuid(String appGuid);

    /**
     * orgIdOrOrgGuid is a raw Collection, so the signature gives no element type.
     */
    @GetMapping("org/getExtOrgTree")
    List<TreeNodeVO> getExtOrgTree(String realmGuid, @RequestParam(required = false) Collection orgIdOrOrgGuid, int resultMode);

    /**
     * The parameter is named username while the path says LoginName; getSignPwdOfUserByLoginName
     * below does the same.
     */
    @GetMapping("user/getLoginPwdOfUserByLoginName")
    String getLoginPwdOfUserByLoginName(String username);

    @GetMapping("user/getSignPwdOfUserByLoginName")
    String getSignPwdOfUserByLoginName(String username);

    @GetMapping("org/listUserUnit")
    List<OrgVO> listUserUnit(Integer userId);

    @GetMapping("user/getUserSecretKeysByUserGuid")
    List<UserSecretKeyVO> getUserSecretKeysByUserGuid(String userGuid);

    @GetMapping("org/listUserOrg")
    List<OrgVO> listUserOrg(Integer userId);
}

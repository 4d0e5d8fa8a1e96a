package com.melnelor.orup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class OrupBaseControllerTest {

    @Autowired
    MockMvc mvc;

    private String call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private String text(String url) throws Exception {
        return call(get("/orup/" + url));
    }

    // POST，json 中单引号代双引号
    private String send(String url, String json) throws Exception {
        return call(post("/orup/" + url).content(json.replace('\'', '"')));
    }

    private static String read(String json, String path) {
        Object found = JsonPath.read(json, path);
        return found instanceof List ? ((List<?>) found).stream().map(String::valueOf).collect(Collectors.joining(",")) : String.valueOf(found);
    }

    // 每两项一组：url 与结果中的各 guid
    private void check(String... cases) throws Exception {
        for (int i = 0; i < cases.length; i += 2) {
            assertEquals(cases[i + 1], read(text(cases[i]), "$..guid"), cases[i]);
        }
    }

    @Test
    void lookups() throws Exception {
        assertEquals("u1", read(call(get("/orup/getCurrentUser").header("loginName", "admin")), "$.guid"));
        assertEquals("", text("getCurrentUser"));
        assertEquals("u1,u2,u3", read(text("user/getAllUser"), "$[0:3].guid") + read(text("user/listAllUser"), "$[3:0].guid"));
        assertEquals("k1", read(text("user/getUserSecretKeysByUserGuid?userGuid=u1"), "$..secretKey"));
        check("user/getUser?userId=2", "u2",
                "user/getUserByLoginName?loginName=li", "u3",
                "user/getUserByGuid?guid=u3", "u3",
                "user/listUserByIdList?userids=3,1", "u1,u3",
                "org/getOrgById?orgId=2", "o2",
                "org/getOrgByGuid?orgGuid=o1", "o1",
                "org/listOrg", "o1,o2",
                "org/listAllUnit", "o1",
                "org/getOrgsOfRealmByGuid?realmGuid=realm1", "o1,o2",
                "org/listUnitOfRealmByGuid?realmGuid=realm1", "o1",
                "org/getOrgsByUserId?userId=2", "o2",
                "org/getOrgansByUserId?userId=2", "o2",
                "org/listUserOrg?userId=1", "o1",
                "org/listOrgByUserId?userId=2&type=1", "",
                "org/getUserUnit?type=1&loginName=zhang", "o1",
                "org/getUserUnit?loginName=zhang", "o2",
                "org/getUserFirstUnit?type=1&loginName=li", "o1",
                "org/listUserUnit?userId=3", "o1",
                "org/getBureau?orgId=2", "o1",
                "org/getUsersByOrgId?organizationId=2", "u2,u3",
                "org/getUsersByOrgId?type=1&organizationId=2", "u1,u2,u3",
                "role/getRoleByName?roleName=审批", "r3",
                "role/listRoleById?roleIdList=r3,r1", "r1,r3",
                "role/getStationRoleByBusinessRole?roleGuid=r3", "r2",
                "role/getSysRoleByBusinessRole?roleGuid=r3", "r1",
                "realm/getAllRealms", "realm1,realm2",
                "realm/listManagedRealmsOfUser?userId=1", "realm2",
                "function/getFunctionsOfUserByGuid?userGuid=u2&appGuid=app1", "f1,f2",
                "function/getFunctionsOfUserByGuids?guid=u1&appIds=app1,app2", "f1",
                "function/getFunctionsOfAppByGuid?appGuid=app1", "f1,f2");
    }

    @Test
    void rolesAndUsers() throws Exception {
        String filter = "role/getUsersOfRolesFilterByOrgIds?roleGuids=r3&roleTypes=2&orgIds=1";
        check("role/getUsersByBusinessRole?roleGuid=r3", "u3",
                "role/getUsersByBusinessRoleGuids?roleGuid=r2,r1", "u1,u2",
                "role/getUserByBusinessRole?guid=r3", "u1,u2,u3",
                filter + "&roleRecursive=true&orgRecursive=true", "u2,u3",
                filter + "&roleRecursive=true", "",
                filter + "&orgRecursive=true", "u3",
                "role/listBusinessRoleUserFilterByOrganId?roleName=审批&filterOrgIds=1", "u1",
                "role/listBusinessRoleUserFilterByOrganId?roleName=审批&effectRoleIds=r9", "",
                "role/listRoleByUserId?userId=2", "r2",
                "role/listRoleWithBusinessRoleByUserId?userId=2", "r2,r3",
                "role/listRoleWithBIZByUserId?userId=2&effectRoleIds=r9", "r2",
                "role/listRoleWithBIZRoleByUserId?id=2&roleGuids=r3", "r2,r3",
                "role/listBusinessRoleByUser?userId=2", "r3");
    }

    @Test
    void searchAndTree() throws Exception {
        check("user/searchUser?state=0", "u3",
                "user/searchUser?condition=张", "u2",
                "user/searchUser?condition=adm&realm=realm1", "u1",
                "user/searchUser?condition=adm&realm=realm2", "",
                "user/searchUser?state=1&pageIndex=2&pageSize=1", "u2",
                "role/searchRole?roleType=3&condition=审&realm=realm1", "r3");
        assertEquals("2", read(text("user/searchUser?state=1&pageSize=1"), "$.totalElements"));
        assertEquals("o1,o2,u2,u3,u1", read(text("org/getExtOrgTree?realmGuid=realm1&resultMode=1"), "$..id"));
        assertEquals("o2,r2", read(text("org/getExtOrgTree?orgIdOrOrgGuid=2&resultMode=2"), "$..id"));
        assertEquals("o2,u2,u3,r2", read(text("org/getExtOrgTree?orgIdOrOrgGuid=o2&resultMode=3"), "$..id"));
        assertEquals("o2,u2,u3", read(call(get("/orup/org/getOrgTreeWithUser").content("[2]")), "$..id"));
    }

    @Test
    void usersAndOrgsChange() throws Exception {
        String id = read(send("user/saveUser?realmGuid=realm9", "{'loginName':'t1','password':'p','signPwd':'s','mobilephone':'1'}"), "$.id");
        String guid = read(text("user/getUser?userId=" + id), "$.guid");
        assertEquals("true", send("user/updateUser", "{'guid':'" + guid + "','name':'新'}"));
        assertEquals("false", send("user/updateUser", "{'guid':'t0'}"));
        assertEquals("{loginName=t1, name=新, realmGuid=realm9}", read(text("user/getUserByGuid?guid=" + guid), "$['loginName','name','realmGuid']"));
        assertEquals("fail", send("user/updatePassword?oldPwd=x&newPwd=q", "{'loginName':'t1'}"));
        assertEquals("success", send("user/updatePassword?oldPwd=p&newPwd=q", "{'loginName':'t1'}"));
        String sign = "user/password/update?pwdType=2&newPwd=v&userId=" + id;
        assertEquals("fail,success", text(sign + "&oldPwd=p") + "," + text(sign + "&oldPwd=s"));
        assertEquals("q,v", text("user/getLoginPwdOfUserByLoginName?username=t1") + "," + text("user/getSignPwdOfUserByLoginName?username=t1"));
        assertEquals("fail", text("verifySign?loginName=t1&signPwd=s"));
        assertEquals("success", call(get("/orup/verifySign?signPwd=v").header("loginName", "t1")));
        String phone = "user/mobilephone/update?newPhone=2&userId=" + id;
        assertEquals("fail,success,2", text(phone + "&oldPhone=3") + "," + text(phone + "&oldPhone=1") + "," + read(text("user/getUser?userId=" + id), "$.mobilephone"));
        assertEquals("{parentGuid=p9, realmGuid=realm9}", read(send("org/saveOrg?realmGuid=realm9&parentGuid=p9", "{'guid':'t2','type':2}"), "$['parentGuid','realmGuid']"));
        assertEquals("true", send("org/updateOrg", "{'guid':'t2','name':'新'}"));
        send("org/addUsersToOrg?orgGuid=t2&userGuids=x,x", "");
        assertEquals("{name=新, type=2}x", read(text("org/getOrgByGuid?orgGuid=t2"), "$['name','type']") + read(text("org/getOrgByGuid?orgGuid=t2"), "$.userGuids"));
    }

    @Test
    void rolesChange() throws Exception {
        assertEquals("realm2", read(send("role/save?userId=1", "{'guid':'t3'}"), "$.realmGuid"));
        assertEquals("realm1", read(send("role/save?userId=2", "{'guid':'t4'}"), "$.realmGuid"));
        assertEquals("t5", read(send("role/saveRole", "{'guid':'t5','name':'甲','type':1}"), "$.guid"));
        assertEquals("{name=乙, type=1}", read(send("role/saveRoleDirct", "{'guid':'t5','name':'乙'}"), "$['name','type']"));
        send("role/addRole", "{'guid':'t6','type':2}");
        assertEquals("{name=丙, type=2}", read(send("role/modifyRole", "{'guid':'t6','name':'丙'}"), "$['name','type']"));
        send("role/addRoleMembersToRole?roleGuid=t6&roleMemberGuids=r1", "");
        send("role/addUserMembersToRole?roleGuid=t6&userMemberGuids=x,r1,y", "");
        send("role/deleteMembersFromRole?roleGuid=t6&memberGuids=r1,y", "");
        assertEquals("x", read(text("role/getRoleByGuid?roleGuid=t6"), "$.memberGuids"));
        send("role/deleteRole?roleGuid=t6", "");
        assertEquals("", text("role/getRoleByGuid?roleGuid=t6"));
    }
}

/*
 * Maps a login reply: a code and message, plus a result carrying the doctor's profile, the doctor
 * and patient ids, a status and a token.
 */
package com.landavia.suizhen.android.patient.entity;

public class LoginInfo {
    public class Result {
        public class DoctorInfo {
            public String name;//姓名
            public String sex;//性别
            public String birthday;//生日
            public String headThumb;//头像图片地址
        }
        public DoctorInfo doctorInfo;
        public int doctorId;//医生id
        public int userId;//患者id
        public int status;//状态
        public String token;//token
    }
    public String code;
    public String message;
    public Result result;
}

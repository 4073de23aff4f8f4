/*
 * Groups integer status codes into two nested interfaces, YozoWWWCloud and YozoAuthCloud, with no
 * state or behavior of its own. Interface fields are implicitly public static final, so each value
 * is a compile-time constant that can be compared with a response code or used as a switch case
 * label. The two groups reuse the same small numbers with different meanings, so a code only makes
 * sense when read against the interface that matches the source it came from.
 */
package com.syrotro.io.cloud;

/**
 * Serves only as a namespace, so callers reach the codes statically, for example
 * YozoCloudState.YozoWWWCloud.OK; creating an instance gives an object with no fields.
 */
public class YozoCloudState {

    /**
     * yozo-www 状态值
     */
    public interface YozoWWWCloud {

        /**
         * Zero is the only success value in this group, and every failure code is positive except
         * needReconvertPdfToWord, which is -2. Some values are declared twice under different
         * names: LOGIN_INVALID and UserNotLogin are both 207, and TOKEN_INVALID and
         * IyoUserPasswordErr are both 401. A switch over these constants can therefore hold only
         * one label for each of those values, and a received 207 or 401 cannot tell the two names
         * apart.
         */
        int OK = 0;
        /**
         * 操作错误
         */
        int OprateError = 1;
        /**
         * 参数错误
         */
        int ParamError = 2;
        /**
         * http请求方法不正确
         */
        int HttpMethodError = 3;

        /**
         * 不允许下载
         */
        int DownloadForbidden = 4;

        /**
         * 不允许上传
         */
        int UploadForbidden = 5;

        /**
         * 文件上传到五牛失败
         */
        int UploadToCloudFailure = 6;

        /**
         * 容量已经不足
         */
        int SpaceNotEnough = 7;

        /**
         * 权限校验失败
         */
        int ValidateAuthorityError = 8;

        /**
         * 数据库请求时发生错误
         */
        int DataBaseError = 9;

        /**
         * 获取订单失败
         */
        int No_This_Order = 13;

        /**
         * 订单已经取消
         */
        int Order_Canceled = 14;

        /**
         * 订单已经删除
         */
        int Order_Deleted = 15;

        /**
         * 订单等待验证
         */
        int Order_Wait_Validate = 16;

        /**
         * 订单已经支付
         */
        int Order_Paid = 17;

        /**
         * 无法创建支付订单
         */
        int CanNotCreateOrder = 18;

        /**
         * 创建订单时生成hash值时客户端发来的hash非法
         */
        int ClientFileHashError = 20;

        /**
         * 要上传的文件hash值重复但是未上传成功
         */
        int FileHashExist = 19;

        /**
         * The value 21 is the highest in the low block (0–21). The block is not declared in
         * numeric order, since FileHashExist (19) follows ClientFileHashError (20) and
         * OperateForbidden (12) comes after this line. Numbers 10 and 11 are not defined anywhere
         * in this interface.
         */
        int ServiceMethodError = 21;

        /**
         * 操作权限不足
         */
        int OperateForbidden = 12;

        /**
         * 文件没有创建或者不存在
         */
        int FileNotExist = 101;

        /**
         * 文件夹不存在
         */
        int FolderNotExist = 102;

        /**
         * 文件没有扩展名
         */
        int FileNoExtension = 103;

        /**
         * 文件不支持转换为pdf
         */
        int UnSupportConvertDoc = 104;

        /**
         * 转换为pdf时发生错误
         */
        int ConvertDocError = 105;

        /**
         * 文件经过了加密，不允许转换为pdf
         */
        int DocumentHasPassword = 106;

        /**
         * 文档对应的转换程序不支持
         */
        int UnSupportDocPrew = 107;

        /**
         * 文件夹创建失败
         */
        int CreateFolderError = 109;

        /**
         * 云端文件创建失败
         */
        int CreateFileError = 110;

        /**
         * 移动文件失败
         */
        int MoveFileError = 111;

        /**
         * 文件重命名失败
         */
        int RenameFileError = 112;

        /**
         * 请求的动作错误不支持
         */
        int RequestActionError = 113;

        /**
         * 文件夹压缩失败
         */
        int CompressFolderError = 115;

        /**
         * 云端文件损坏
         */
        int FileDamaged = 118;

        /**
         * 文件剖分上传超时
         */
        int PartUploadTimeout = 119;

        /**
         * 保存文件信息到数据库时
         */
        int SaveFileInfoError = 117;

        /**
         * 上传时发生错误，文件未能成功上传
         */
        int PartUploadError = 120;

        /**
         * 获取CAD打印机、纸张信息错误。如创建的图层不在纸张边界范围内、其他打印机相关的错误
         */
        int GetCadPrintPaperError = 122;

        /**
         * CAD无法启动
         */
        int CanNotStartCad = 123;

        /**
         * CAD无法绘图
         */
        int CanNotPlotFile = 124;

        /**
         * 下载文件过多
         */
        int DownloadFilesTooMany = 125;

        /**
         * 下载的文件总体积过大
         */
        int DownloadFilesSizeTooBig = 126;

        /**
         * 文件大小超出转换参数设置的上限
         */
        int FileTooBigNoConvert = 127;

        /**
         * 演示文稿没有幻灯片
         */
        int PowerPointNoSliders = 128;

        /**
         * 下载超过团队版创建文件限制
         */
        int DownloadEnterpriseFilesTooMany = 129;

        /**
         * 企业文件下载总体积过大
         */
        int DownloadEnterpriseFilesSizeTooBig = 604;


        /**
         * Together with DownloadEnterpriseFilesSizeTooBig (604) and pdf2wordCountError (603), this
         * belongs to a 600 range. It is declared among the 101–141 file codes, so a numeric range
         * check over that block would not include it.
         */
        int fileIsCoverting=605;

        /**
         * 从五牛下载文件失败
         */
        int DownloadFileFromCloudError = 131;

        /**
         * 转换为PDF超时
         */
        int ConvertDocTimeout = 132;

        /**
         * CAD打开文件超过个人版创建文件限制
         */
        int OpenedCADFilesMoreThanLimit = 134;

        /**
         * 3D打开文件超过个人版创建文件限制
         */
        int Opened3DFilesMoreThanLimit = 135;

        /**
         * 小图未生成,请升级印上云客户端
         */
        int UseSmallImageFirst = 136;

        /**
         * 免费用户不能上传视频
         */
        int FreeUserCanNotUploadVideo = 137;

        /**
         * 已被编辑,不能改名、移动、删除
         */
        int FileLocked = 138;

        /**
         * 视频编码格式不是h.264
         */
        int VideoCodecError = 139;

        /**
         * 提交人和session中的userId不一致
         */
        int CommitterNotDisagreeWithSessionUserId = 140;

        /**
         * 超过个人限制下载流量
         */
        int DownloadFlowBeyondLimit = 141;


        /**
         * 版本超过个人版创建限制
         */
        int VersionsMoreThanLimit = 133;

        /**
         * 转换pdf转word次数超过当月发放的转换次数
         */
        int pdf2wordCountError = 603;

        /**
         * pdf转换word暂不支持
         */
        int needReconvertPdfToWord = -2;

        /*-------------------------------------------------------*/
        //权限（本地，云端）
        /**
         * 文件名已存在
         */
        int FileNameExistError = 511;

        /**
         * token错误
         */
        int TOKEN_INVALID = 401;

        /**
         * 删除文件或文件夹时，向上查询父文件夹时，无父级文件夹
         */
        int ParentFolderNoExistError = 510;

        /**
         * 文件类型错误
         */

        int FileTypeError = 509;

        /**
         * 用户未登入
         */
        int LOGIN_INVALID = 207;
        /**
         * 新密码与旧密码相同
         */
        int OldNewPasswordSameError = 507;
        /**
         * 对根文件夹非法操作
         */
        int FolderWithoutOperationError = 508;

        /**
         * token处理时发生错误
         */
        int TokenFailureError = 506;
        /**
         * 请求中的json格式不正确
         */
        int JsonFormartError = 505;

        /**
         * api接口错误
         */
        int APIParamError = 501;


        /**
         * token校验失败
         */
        int TokenValidateError = 502;


        /**
         * 用户不匹配tokenId
         */
        int UserNameNoMatchTokenError = 503;

        /**
         * API方法错误
         */
        int APIMethodError = 504;

        /**
         * 用户未登录
         */
        int UserNotLogin = 207;


        /* ###################################iyo-cloud######################################*/
        /*IYO用户验证--------------------------------*/
        /**
         * iyo用户不存在
         */
        int IyoUserNotExist = 400;

        /**
         * iyo用户密码不匹配
         */
        int IyoUserPasswordErr = 401;

        /**
         * 验证本地与iyo用户的对应关系时，返回他们不能绑定
         */
        int IyoUserExistNotBundle = 402;

        /**
         * 验证本地用户、iyo用户是否对应时，返回可以进行绑定
         */
        int IyoUserExistAndBundled = 403;

        /**
         * IYO绑定响应，IYO用户【不存在】
         */
        int IyoUserNotExistWithEmailOrPhone = 405;

        /**
         * 本地用户未绑定IYO用户
         */
        int IyoUserNotBundleError = 406;

        /**
         * 本地用户绑定的IYO用户不存在
         */
        int IyoUserBundledNotExist = 407;


        /*--------------------------------*/

        /**
         * 用户名不存在
         */
        int UserNotExist = 203;

        /**
         * 企业不存在,注册时使用
         */
        int EnterpriseNotExist = 240;

        /**
         * 该邮箱已经存在
         */
        int EmailExist = 201;

        /**
         * 该邮箱不存在
         */
        int EmailNotExist = 202;

        /**
         * 密码不匹配
         */
        int PasswordNotMatch = 206;

        /**
         * 用户已经退出
         */
        int UserHasLogOut = 209;

        /**
         * 邮箱非法
         */
        int EmailIllegal = 208;


        /**
         * 密码非法
         */
        int PasswordIllegal = 210;

        /**
         * 验证码非法
         */
        int ValidateCodeIllegal = 211;


        /**
         * This is part of the account and login range, which runs from 201 to 248 and is declared
         * out of order. Codes 221–224 appear only at the end of the interface, and 242 is declared
         * between 246 and 241.
         */
        int NotBindEmail = 220; //未绑定邮箱

        /**
         * 验证链接无效
         */
        int VerifyUrlError = 216;

        /*
        验证链接过期
         */
        int VerifyUrlExpire = 217;


        /**
         * 第三方登录，用户登录过于频繁
         */
        int UserFrequentLogin = 219;

        /**
         * 偻文团队版人员数量达到上限
         */
        int TeamCountMoreThanLimit = 225;

        /**
         * 偻文Pro版有效期过期
         */
        int ProEditionExpire = 226;

        /**
         * This code carries no doc comment. PomeloTimeout (222), at the end of this interface, is
         * the only other code with the same prefix.
         */
        int PomeloBusy = 228;

        /**
         * 偻文团队版有效期过期
         */
        int EnterpriseEditionExpire = 227;

        /**
         * 用户没绑定手机
         */
        int UserNeedPhone = 229;

        /**
         * 用户被冻结
         */
        int UserHasFrozen = 230;

        /**
         * 短信验证码请求频繁
         */
        int UserRequestFrequently = 231;

        /**
         * 不需要短信验证
         */
        int UserNotNeedSMS = 232;

        /**
         * 验证码类型错误
         */
        int VerifyCodeTypeError = 233;

        /**
         * 验证码错误
         */
        int VerifyCodeError = 234;

        /**
         * 图片验证码错误
         */
        int ImageVerifyCodeError = 235;

        /**
         * 该手机号码不存在
         */
        int PhoneNotExist = 236;

        /**
         * 该手机号码已经存在
         */
        int PhoneAlreadyExist = 237;

        /**
         * 手机验证码已经过期
         */
        int VerifyCodeExpire = 238;

        /**
         * 需要用户自己初始化密码
         */
        int NeedInitUserPassword = 239;

        /**
         * 团队成员数量超过限制
         */
        int EnterpriseMemebersBeyondLimit = 246;

        /**
         * 图片验证码已失效
         */
        int ImageCaptchaExpire = 242;

        /**
         * 水印未开启
         */
        int WaterMarkNotOpen = 241;

        /*
        用户未登录偻文cloud客户端
         */
        int UserMustLoginUseClient = 248;
        /**
         * The values 247 and 245 are declared after 248, in descending order, apart from the rest
         * of the 2xx account codes.
         */
        int InvalidUploadToken = 247;

        /**
         * The value 245 completes the run 241–248 in this interface. The only number missing from
         * 201–248 after this line is 243 and 244, which no field defines.
         */
        int LoginForbiddenInCurrentMachine = 245;

        /*
         * return error code.
         */
        int NotEnterpriseUser = 223;//非企业用户，获取元数据时

        /**
         * This is adjacent to NotEnterpriseUser (223); both are listed together as metadata-lookup
         * failures.
         */
        int EnterpriseUserFrozen = 224;//企业用户已被冻结，获取元数据时

        int GetQuotaError = 221;//获取用户配额失败

        /**
         * This is the last field of YozoWWWCloud. Its value, 222, fills the gap between
         * GetQuotaError (221) and NotEnterpriseUser (223).
         */
        int PomeloTimeout = 222;
    }

    /**
     * yozo-auth cloud case返回状态
     */
    public interface YozoAuthCloud {
        /*
         * authcloud常量--------------------------------------------------------
         */
        int ERROR = 1; // error

        /**
         * These auth codes overlap numbers used in YozoWWWCloud for other meanings. For example, 2
         * is ParamError there but ERR_CAPTCHA here, and 9 is DataBaseError there but
         * ERR_TOKEN_EXPIRED here.
         */
        int ERR_CAPTCHA = 2;// 验证码错误

        int ERR_SMS_CODE = 3;// 手机验证码错误

        int ERR_PASSWORD = 4;// 密码错误

        int ERR_USER_NOTFOUND = 5;// 用户未找到

        int ERR_USER_EXISTED = 6;// 用户已存在

        int ERR_LOGIN_CAPTCHA = 7;// 登录验证码错误

        int ERR_LOGIN_SMS_CODE = 8;// 登录手机验证码错误

        int ERR_TOKEN_EXPIRED = 9;// token失效

        int ERR_THIRDPARTY_BINDED = 10;// 第三方账号已绑定

        int ERR_PHONE_BINDED = 11;// 手机号已绑定

        int ERR_EMAIL_BINDED = 12;// 邮箱已绑定

        int ERR_WECHAT_NOT_YOMOER = 13;// 微信账号未绑定偻墨账号

        /**
         * After 13, the numbering jumps to 20 here, then to 100, and back to the 30s. Declaration
         * order does not follow numeric order.
         */
        int ERR_SINGLE_CREDENTIAL = 20;// 单一凭据

        /**
         * The value 100 is the highest code in YozoAuthCloud; every other code lies between 1 and
         * 61.
         */
        int ERR_NULL_EXCEPTION = 100;// 空指针

        /**
         * The company-registration codes occupy 30–40 with no gaps, but 39 and 31 are declared out
         * of sequence.
         */
        int ERR_CORP_NAME_BLANK = 30;// 企业名称为空

        int ERR_CORP_EXISTED = 32;// 企业已注册

        int ERR_CORP_REGISTERADMIN_WRONG = 39;// 管理员账户信息错误

        int ERR_CORP_DOMAIN_BLANK = 31;// 企业邮箱域名为空

        int ERR_CORP_DOMAIN_ERROR = 33;// 企业邮箱域名不合法

        int ERR_CORP_MEMBER_TRY = 34;//团队成员数量达到限制

        int ERR_CORP_ADMIN_PHONE = 35;// 团队管理员电话为空

        int ERR_CORP_ADMIN_ERROR = 36;// 团队管理员电话不正确

        int ERR_CORP_MEMBER_EXIST = 37;// 成员重复

        int ERR_CORP_ACCOUNT_WRONG = 38;// 账号信息错误

        int ERR_CORP_DEPARTMENT_CREATE = 40;// 创建入口部门或组织时出错

        /**
         * Codes 50, 60 and 61 start new decades, leaving 14–19, 21–29, 41–49 and 51–59 undefined
         * in this interface.
         */
        int ERR_OPEN_UNSUPPORT = 50;//打开的文件：性能不好的电脑不支持这种格式

        int ERR_CANCELLATION_PHONE = 60;//手机号码登录，用户已经被冻结，不可下载企业文件

        int ERR_CANCELLATION_USER_INFO = 61;//手机号登录，用户不存在（token有未退出，cache被清理，从新安装）

    }

}

/*
 * Binds one string, serverHost, to a set of customer-side and expert-side requests and their
 * results, with case2 choosing which. The single failure handler logs a server host validation
 * failure under the fixed tag NetworkManager and forwards the raw error, whatever case2 is. In
 * a_4, cases that receive a network manager start an HTTP or socket request and pass completion
 * on, either directly or wrapped in SpeechResponseBlock handlers. Case 1 parses a response body,
 * case 2 builds a guest customer, and the default logs and returns an expiration date.
 */
package com.dorvano.core.managers;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.dispatch.HashUtils;
import errors.ErrorCode;
import errors.ErrorFactory;
import okhttp3.ResponseBody;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerHostBlock implements Executor.ExecutorBlock,
        Blocks.SuccessBlock,
        Blocks.FailureBlock {

    // Selects which operation this block performs.
    public final int case2;
    /**
     * Used as whatever string the chosen case needs: a URL segment, a socket payload, a message
     * parse code, or the guest's password.
     */
    public final String serverHost;
    public final Blocks.Completion completion;

    public ServerHostBlock(String serverHost, Blocks.Completion completion, int case2) {
        this.case2 = case2;
        this.serverHost = serverHost;
        this.completion = completion;
    }

    /**
     * Shortcut that fixes case2 to 1, the response-body parsing branch.
     */
    public ServerHostBlock(Blocks.Completion completion, String serverHost) {
        this.case2 = 1;
        this.completion = completion;
        this.serverHost = serverHost;
    }

    @Override
    public void i(Throwable e) {
        HashUtils.logFailure("Server host not validated. [serverHost = '", serverHost, "']", "NetworkManager");
        completion.b(e, false);
    }

    @Override
    public void a_4(Object o) {
        switch (case2) {
            case 0: {
                ServerConnectionManager manager = (CustomerCoreManager) o;

                // The agreement flag is read when this branch runs and handed to
                // CallbackDispatcher together with serverHost, the log tag and its own selector.
                boolean isAccepted = CustomerCoreManager.hasAcceptedServiceAgreement();
                CustomerNetworkManager customerNetwork = (CustomerNetworkManager) manager.getClient();
                LogTagSupplier logTag = customerNetwork.getLogTag();

                Blocks.Completion completionFor3 = completion;

                customerNetwork.getExecutor().b(
                        new CallbackDispatcher(serverHost, isAccepted, logTag, completionFor3, 5),
                        new SpeechResponseBlock(1, completionFor3)
                );
                break;
            }
            case 1: {
                Blocks.Completion completionFor22 = completion;
                // A body that is not a JSON array ends the request with REQUEST_FAILED and no
                // cause.
                JSONArray jsonArray = JsonUtils.toJsonArray(HttpController.readBody((ResponseBody) o));
                if (jsonArray == null) {
                    completionFor22.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched chat room messages are corrupted.", null), false);
                }
                else {
                    int length = jsonArray.length();
                    // Entries that are not JSON objects, or that fromHttp returns as null, are
                    // dropped, so 3 entries with one bad object yield 2 messages.
                    ArrayList arrayList = new ArrayList<>(length);
                    int y = 0;

                    while (y < length) {
                        JSONObject jsonObject = JsonUtils.getObjectAtOrNull(jsonArray, y);
                        if (jsonObject != null) {
                            // serverHost fills the first code argument and the second is null,
                            // unlike the two-code parse in ChatRoomBlock2.
                            AgreementData roomMessage = AgreementData.fromHttp(jsonObject, serverHost, null);
                            if (roomMessage != null) {
                                arrayList.add(roomMessage);
                            }
                        }
                        y++;
                    }
                    ChatRoomMessage[] messages = (ChatRoomMessage[]) arrayList.toArray(new ChatRoomMessage[0]);
                    completionFor22.c(messages);
                }
                break;
            }
            case 2: {
                String value = (String) o;
                // The new guest customer takes serverHost, the token sent with the sign-up, as its
                // password before being handed on.
                Customer2 sessionInfo = new Customer2(value);
                sessionInfo.guest = true;
                sessionInfo.password = serverHost;

                completion.c(sessionInfo);
                break;
            }
            case 3: {
                CustomerNetworkManager customerNetworkManager1 = (CustomerNetworkManager) o;
                CustomerNetworkManager.countWorkflows(serverHost, completion, customerNetworkManager1);
                break;
            }
            case 4: {
                Blocks.Completion completionFor1 = completion;
                CustomerNetworkManager customerNetworkManager2 = (CustomerNetworkManager) o;

                HttpController httpController = (CustomerFrontEndController) customerNetworkManager2.getHttpClient();

                // The path is built by concatenation; serverHost ABC requests
                // company/ABC/personalization. SpeechResponseBlock 4 and 5 report into completion.
                httpController.get(
                        "company/" + serverHost + "/personalization",
                        null,
                        new Blocks.Completion<>(
                                new SpeechResponseBlock(4, completionFor1),
                                new SpeechResponseBlock(5, completionFor1)
                        )
                );
                break;
            }
            case 5: {
                Blocks.Completion completionFor13 = completion;
                CustomerNetworkManager customerNetworkManager3 = (CustomerNetworkManager) o;

                HttpController httpController = (CustomerFrontEndController) customerNetworkManager3.getHttpClient();
                // Same shape as case 4, but for company/<serverHost>/assets/android, with
                // SpeechResponseBlock 10 and 11 as the handlers.
                httpController.get(
                        "company/" + serverHost + "/assets/android",
                        null,
                        new Blocks.Completion<>(
                                new SpeechResponseBlock(10, completionFor13),
                                new SpeechResponseBlock(11, completionFor13)
                        )
                );
                break;
            }
            case 6: {
                SocketEmitter emitter = ((CustomerNetworkManager) o).createSocketHandler();

                // Sends serverHost as the search payload, and the emitter delivers a Company[]
                // straight to completion.
                emitter.sendRequestWithOptions(
                        SocketCommand.CUSTOMER_SEARCH_COMPANY,
                        new ModeAction(serverHost, 8),
                        Company[].class,
                        null,
                        completion
                );
                break;
            }
            case 7: {
                SocketEmitter emitter = ((ExpertNetworkManager) o).createSocketHandler();

                // Loads translation settings over the expert socket; the emitter completes with a
                // TranslationSettings value.
                emitter.sendRequestWithOptions(
                        SocketCommand.EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS,
                        new ModeAction(serverHost, 9),
                        TranslationSettings.class,
                        null,
                        completion
                );
                break;
            }
            // Receives the expiration Date from validation. It is formatted as UTC only for the
            // log line, and the Date itself goes to completion.
            default: {
                Date expirationDate = (Date) o;
                String dateAsUtc = IsoDateConverter.formatUtc(expirationDate, false);

                String msg1 = "Server host validated. [serverHost = '%s'; expirationDate = '%s']";
                String msg2 = String.format(Locale.US, msg1, serverHost, dateAsUtc);
                AppLog.info("NetworkManager", msg2);
                completion.c(expirationDate);
            }
        }
    }
}

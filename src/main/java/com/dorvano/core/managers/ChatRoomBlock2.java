/*
 * Carries a customer code and a company code into customer-side or expert-side network calls, with
 * case2 choosing the call. Every case except 1 receives a manager object and starts a request. It
 * passes completion along so the later handlers can report into it. Case 1 instead receives an
 * HTTP response body and parses it into an array of chat room messages. Case 0 reads the
 * service-agreement flag and runs a CompositeCallback on the customer network executor, with a
 * SpeechResponseBlock as the second block.
 */
package com.dorvano.core.managers;

import app.callbacks.LogTagSupplier;
import app.device.JsonUtils;
import errors.ErrorCode;
import errors.ErrorFactory;
import okhttp3.ResponseBody;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements only the success side, so errors from the requests it starts reach completion through
 * the blocks it hands completion to.
 */
public final class ChatRoomBlock2 implements Executor.ExecutorBlock,
        Blocks.SuccessBlock {

    // Selects which operation this block performs.
    public final int case2;

    public final String customerCode;
    public final String companyCode;

    public final Blocks.Completion completion;

    public ChatRoomBlock2(String customerCode, String companyCode, Blocks.Completion completion, int case2) {
        this.case2 = case2;
        this.customerCode = customerCode;
        this.companyCode = companyCode;
        this.completion = completion;
    }

    /**
     * Shortcut that fixes case2 to 1, the branch that parses a response body of chat room
     * messages.
     */
    public ChatRoomBlock2(Blocks.Completion completion, String customerCode, String companyCode) {
        this.case2 = 1;
        this.completion = completion;
        this.customerCode = customerCode;
        this.companyCode = companyCode;
    }

    @Override
    public final void a_4(Object o) {
        switch (case2) {
            case 0: {
                // The result is cast to CustomerCoreManager and held as ServerConnectionManager;
                // getClient then supplies the customer network manager.
                ServerConnectionManager connectionManager = (CustomerCoreManager) o;

                // The agreement flag is read by a static call when this branch runs and is passed
                // into CompositeCallback, so it reflects the state at that moment.
                boolean isAccepted = CustomerCoreManager.hasAcceptedServiceAgreement();
                CustomerNetworkManager customerNetwork = (CustomerNetworkManager) connectionManager.getClient();

                // completionForA wraps the caller's completion, with ChatChannelCompletion on the
                // first side and SpeechResponseBlock on the second. The executor's second block
                // below also reports into completionForA, so both outcomes lead to the caller's
                // completion.
                Blocks.Completion completionForA = new Blocks.Completion<>(
                        new ChatChannelCompletion(1, completion),
                        new SpeechResponseBlock(1, completion)
                );
                LogTagSupplier logTag = customerNetwork.getLogTag();
                customerNetwork.getExecutor().b(
                        new CompositeCallback(
                                customerCode,
                                companyCode,
                                isAccepted,
                                logTag,
                                completionForA
                        ),
                        new SpeechResponseBlock(1, completionForA)
                );
                break;
            }
            case 1: {
                Blocks.Completion completionB = completion;

                String body = HttpController.readBody((ResponseBody) o);
                JSONArray jsonArray = JsonUtils.toJsonArray(body);
                // A body that is not a JSON array fails the whole request with REQUEST_FAILED and
                // no cause.
                if (jsonArray == null) {
                    completionB.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched chat room messages are corrupted.", null), false);
                } else {
                    int jsonLength = jsonArray.length();

                    // Capacity is the array length. Entries that are not objects, or that fromHttp
                    // turns into null, are skipped, so 5 entries with one rejected give 4
                    // messages.
                    ArrayList<ChatRoomMessage> agreementsArrayB = new ArrayList<>(jsonLength);
                    int y = 0;
                    while (y < jsonLength) {
                        int index = y;
                        JSONObject jsonObject = JsonUtils.getObjectAtOrNull(jsonArray, index);
                        if (jsonObject != null) {
                            // Each message is built with this block's customer code and company
                            // code.
                            ChatRoomMessage roomMessage = AgreementData.fromHttp(
                                    jsonObject,
                                    customerCode,
                                    companyCode
                            );
                            if (roomMessage != null) {
                                agreementsArrayB.add(roomMessage);
                            }
                        }
                        ++y;
                    }
                    // An empty JSON array yields an empty ChatRoomMessage[] rather than an error.
                    ChatRoomMessage[] agreementsA = (ChatRoomMessage[]) agreementsArrayB.toArray(new ChatRoomMessage[0]);
                    completionB.c(agreementsA);
                }
                break;
            }
            case 2: {
                Blocks.Completion completionC = completion;
                CustomerNetworkManager customerNetworkB = (CustomerNetworkManager) o;

                // Cases 2 to 4 hand both codes, completion and the manager to a static
                // CustomerNetworkManager method, which receives completion to report through.
                CustomerNetworkManager.checkWorkflowExists(
                        customerCode,
                        companyCode,
                        completionC,
                        customerNetworkB
                );
                break;
            }
            case 3: {
                Blocks.Completion completionD = completion;
                CustomerNetworkManager customerNetworkC = (CustomerNetworkManager) o;

                CustomerNetworkManager.checkExecutionExists(
                        customerCode,
                        companyCode,
                        completionD,
                        customerNetworkC
                );
                break;
            }
            case 4: {
                Blocks.Completion completionE = completion;
                CustomerNetworkManager customerNetworkD = (CustomerNetworkManager) o;

                CustomerNetworkManager.fetchExecution(
                        customerCode,
                        companyCode,
                        completionE,
                        customerNetworkD
                );
                break;
            }
            case 5: {
                SocketEmitter emitter = ((CustomerNetworkManager) o).createSocketHandler();

                // The emitter calls completion directly with the Company result; no handler of
                // this class is involved.
                emitter.sendRequestWithOptions(
                        SocketCommand.CUSTOMER_GET_COMPANY,
                        new RequestPayload(2, customerCode, companyCode),
                        Company.class,
                        null,
                        this.completion
                );
                break;
            }
            case 6: {
                Blocks.Completion completionF = completion;
                ExpertNetworkManager expertNetworkA = (ExpertNetworkManager) o;

                // Cases 6 and 7, and the default, do the same through static ExpertNetworkManager
                // methods.
                ExpertNetworkManager.postMessage(
                        customerCode,
                        companyCode,
                        completionF,
                        expertNetworkA
                );
                break;
            }
            case 7: {
                Blocks.Completion completionG = completion;
                ExpertNetworkManager expertNetworkB = (ExpertNetworkManager) o;

                ExpertNetworkManager.getMessageStatus(
                        customerCode,
                        companyCode,
                        completionG,
                        expertNetworkB
                );
                break;
            }
            // Any case2 value not listed above fetches translation languages.
            default: {
                Blocks.Completion completionH = completion;
                ExpertNetworkManager expertNetworkC = (ExpertNetworkManager) o;

                ExpertNetworkManager.getTranslationLanguages(
                        customerCode,
                        companyCode,
                        completionH,
                        expertNetworkC
                );
            }
        }
    }
}

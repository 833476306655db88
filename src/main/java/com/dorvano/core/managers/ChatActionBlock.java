/*
 * Runs one customer or expert chat request on the object passed in, with the mode choosing which
 * request. The four string fields are reused for each mode rather than meaning what their names
 * say. Mode 0 starts sign-up on the customer network manager's executor and mode 1 turns a Boolean
 * into a Customer2. Mode 2 downloads a chat photo over HTTP, and modes 3, 4 and any other value
 * call static ExpertNetworkManager helpers. Every path delivers its result to the one completion.
 */
package com.dorvano.core.managers;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.SignUpBlock;
import app.callbacks.LogTagSupplier;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.Customer2;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

public final class ChatActionBlock
      implements Executor.ExecutorBlock, Blocks.SuccessBlock {

  static final int MODE_SIGN_UP = 0;

  static final int MODE_SIGN_UP_AFTER_SUCCESS = 1;

  static final int MODE_GET_EXPERT_CHAT_PHOTO = 2;

  static final int MODE_GET_EXPERT_CHAT_PHOTO_THUMB = 3;

  static final int MODE_GET_EXPERT_CHAT_PHOTO_INFO = 4;

  /**
   * In the photo modes this is the channel ID in the download path; in sign-up it is the third
   * value handed to SignUpBlock.
   */
  public final String channelId;

  public final String customerCode;

  public final Blocks.Completion completion;

  public final String photoId;

  public final String userName;

  public final int mode;

  public ChatActionBlock(
        final String customerCode, final String userName, final String channelId,
        final String photoId, final Blocks.Completion completion, final int mode) {
    this.mode = mode;
    this.customerCode = customerCode;
    this.userName = userName;
    this.channelId = channelId;
    this.photoId = photoId;
    this.completion = completion;
  }

  @Override
  public void a_4(Object object) {
    switch (mode) {
      case MODE_SIGN_UP:
        executeSignUp(object);
        break;
      case MODE_SIGN_UP_AFTER_SUCCESS:
        executeSignUpAfterSuccess(object);
        break;
      case MODE_GET_EXPERT_CHAT_PHOTO:
        executeGetExpertChatPhoto(object);
        break;
      case MODE_GET_EXPERT_CHAT_PHOTO_THUMB:
        executeGetExpertChatPhotoThumb(object);
        break;
      case MODE_GET_EXPERT_CHAT_PHOTO_INFO:
        executeGetExpertChatPhotoInfo(object);
        break;
      default:
        executeGetExpertChatPhotoData(object);
        break;
    }
  }

  private void executeSignUp(Object object) {
    final CustomerCoreManager manager = (CustomerCoreManager) object;
    // The agreement flag is read when sign-up runs and is sent with the request, so the agreement
    // has to be accepted before this mode executes.
    final boolean didAcceptAgreement = CustomerCoreManager.hasAcceptedServiceAgreement();
    final CustomerNetworkManager networkManager = (CustomerNetworkManager) manager.getClient();
    final LogTagSupplier logTag = networkManager.getLogTag();
    final SignUpBlock requestSender =
          new SignUpBlock(
                customerCode, userName, channelId, photoId, didAcceptAgreement, logTag, completion
          );
    // SpeechResponseBlock mode 1 is given the same completion as the request sender.
    final SpeechResponseBlock delegate = new SpeechResponseBlock(1, completion);
    networkManager.getExecutor().b(requestSender, delegate);
  }

  private void executeSignUpAfterSuccess(Object object) {
    // In this mode the argument must be a Boolean, and it is stored as the validating flag.
    final Boolean result = (Boolean) object;
    final Customer2 customer = new Customer2();
    // The fields hold the sign-up values in the order SignUpBlock hands them back, which sends
    // them as first name, last name, password and username.
    customer.firstName = customerCode;
    customer.lastName = userName;
    customer.password = channelId;
    customer.username = photoId;
    customer.validating = result;
    completion.c(customer);
  }

  private void executeGetExpertChatPhoto(Object object) {
    final CustomerNetworkManager networkManager = (CustomerNetworkManager) object;
    final CustomerFrontEndController client = (CustomerFrontEndController) networkManager.getHttpClient();
    // In this mode customerCode and userName serve as the auth credentials.
    final AuthInfo authInfo = new AuthInfo(customerCode, userName);
    // For example, channelId "c1" and photoId "p9" give the endpoint "chatphoto/download/c1/p9".
    final String endPoint = String.format(Locale.US, "chatphoto/download/%s/%s", channelId, photoId);
    client.getWithAuth(authInfo, endPoint, completion);
  }

  private void executeGetExpertChatPhotoThumb(Object object) {
    ExpertNetworkManager.getPhoto(customerCode, userName, channelId, photoId, completion, (ExpertNetworkManager) object);
  }

  private void executeGetExpertChatPhotoInfo(Object object) {
    ExpertNetworkManager.getChannelPhoto(customerCode, userName, channelId, photoId, completion, (ExpertNetworkManager) object);
  }

  private void executeGetExpertChatPhotoData(Object object) {
    // Every mode above 4, and any negative mode, fetches a message through getMessage with the
    // same four values.
    ExpertNetworkManager.getMessage(customerCode, userName, channelId, photoId, completion, (ExpertNetworkManager) object);
  }
}

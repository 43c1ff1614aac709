/*
 * Shows a fixed ordering guide under a header that has a title and a back button, which closes the
 * screen. In onCreate the guide is built from HTML fragments rendered with Html.fromHtml. These
 * are joined by TextUtils.concat with three clickable spans made by
 * WeldavelUtils.createClickableText. Each span's listener fills one shared Intent and opens
 * DialogActivity with it. The joined text is set on a single TextView, and link clicks are then
 * enabled on it. Lifecycle callbacks report resumes and pauses to the Adjust SDK, and report a
 * screen view to AnalyticsHelper when the screen starts.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;

public class ProcessCenterActivity extends Activity{

	/**
	 * Holds the whole guide as styled text. It is a TextView, so the HTML is turned into spans by
	 * Html.fromHtml rather than loaded as a page.
	 */
	private TextView webView;

	private TextView titleView;

	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_center);

        // Created once and captured by all three span listeners below. Each listener puts its
        // extras on this same object before calling startActivity, so DialogActivity receives
        // whatever extras the object holds at that moment.
        final Intent intent = new Intent(getApplicationContext(), DialogActivity.class);

		// The title and back button are looked up inside the view with id process_header, so both
		// ids must exist within that header view.
		titleView = (TextView) findViewById(R.id.process_header).findViewById(R.id.title_Id);
		titleView.setText("İŞLEM REHBERİ");

		backButton = (ImageButton) findViewById(R.id.process_header).findViewById(R.id.back_icon);
        // The back button only calls finish(), with no result or extras passed back.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		
		webView = (TextView) findViewById(R.id.web_view);

        // The HTML is rendered first, and createClickableText then attaches the listener to the
        // rendered text, giving a span that is placed between the plain sentence parts below.
        SpannableString userAgreementLink =
                WeldavelUtils.createClickableText(
                        Html.fromHtml(
                                "<span style=\"color: #62a60a;display:inline-block;\" href=\"/uyelik-sozlesmesi\"> kullanıcı sözleşmesi</span>"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {

                                // Passes a display title, fromRegister set to true and the
                                // relative path agreement/membership to DialogActivity.
                                intent.putExtra("title", "Kullanıcı Sözleşmesi");
                                intent.putExtra("fromRegister", true);
                                intent.putExtra("url", "agreement/membership");
                                startActivity(intent);
                            }
                        });

        SpannableString privacyAgreement =
                WeldavelUtils.createClickableText(
                        Html.fromHtml(
                                "<span style=\"color: #62a60a;\" href=\"/gizlilik-politikasi\">gizlilik politikasını</span> "),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {

                                // Same keys as the user agreement listener, but with the privacy
                                // title and the relative path agreement/privacy.
                                intent.putExtra("title", "Gizlilik Politikası");
                                intent.putExtra("fromRegister", true);
                                intent.putExtra("url", "agreement/privacy");
                                startActivity(intent);
                            }
                        });

        SpannableString satisSozlesmesi =
                WeldavelUtils.createClickableText(
                        Html.fromHtml(
                                "<span style=\"color: #62a60a;\">Ön bilgilendirme formunu ve mesafeli satış sözleşmesini</span> "),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {

                                // Unlike the other two listeners, this one sets no title or url.
                                // It sets the isStaticAggrement flag (the key is spelled as here)
                                // and sets fromRegister to false.
                                intent.putExtra("isStaticAggrement", true);
                                intent.putExtra("fromRegister", false);
                                startActivity(intent);
                            }
                        });

		// The guide is joined from eight pieces in this order: an HTML fragment, a plain String,
		// the user agreement span, the plain " ve ", the privacy span, an HTML fragment, the sales
		// agreement span and a last HTML fragment. TextUtils.concat keeps the spans of each
		// Spanned piece, so the click listeners survive, while plain Strings add unstyled text.
		// Each fromHtml call parses its fragment on its own, so paragraph tags split across calls
		// do not form one element, and source newlines count as whitespace.
		CharSequence webText = TextUtils.concat(Html.fromHtml(
				"\n\n<div>\n" +
						"   <h2>Temel Sipariş Adımları</h2>\n" +
						"   <h3>Sepetiniz</h3>\n" +
						"\n" +
						"   <p>\n" +
						"      Reyonları gezerek ve sayfanın üst kısmındaki arama kutusuna kullanarak Ornekmarket’te bulunan yaklaşık 2000 ürünü görüntüleyebilirsiniz.\n" +
						"      Ürün listeleme sayfalarındaki ve ürün detay sayfalarındaki “Sepete Ekle” butonunu kullanarak ürünleri sepetinize ekleyebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Sepetinize eklediğiniz ürünlere sayfanın sağ üstündeki sepet ikonundan ulaşabilir, isterseniz “Detaylı Sepet Görüntüle” opsiyonunu\n" +
						"      seçerek daha büyük sayfada da görüntüleyebilirsiniz. Sepetinize ürün ekledikçe sepet ikonunun altındaki tutar güncellenecektir.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Tüm müşterilerimize en iyi hizmet kalitesini sunmak adına, sipariş vermek için sepetiniz minimum 50,00 TL olmalıdır.\n" +
						"      Sepetinize 50,00 TL’yi geçtiğinde, sepet pencerenizden veya detaylı sepet sayfanızdan “Satın Al” butonuna basarak sipariş verme adımlarına geçebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <h3>Üyelik / Giriş</h3>\n" +
						"\n" +
						"   <p>\n" +
						"      Sipariş verebilmek için, eğer henüz yapmadıysanız, siteye giriş yapmanız veya üye olmanız gereklidir.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Giriş yaparken e-posta adresiniz ve önceden belirlediğiniz şifrenizi, veya “Facebook ile Bağlan” seçeneğini kullanabilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"  \n"),
				"Üye olurken isim, soyisim, il, ilçe, mahalle, e-posta bilgilerinizi girmeniz, ve kendinize bir şifre seçmeniz, ",
				userAgreementLink,
				" ve ",
				privacyAgreement,
				Html.fromHtml(" kabul etmeniz yeterlidir.\n" +
						"      Müşterilerimize sunduğumuz güzel hediye ve duyurulardan yararlanabilmek için, kampanya ve yeniliklerden haberdar olmak istiyorum seçeneğini seçebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <h3>Adres Seçim</h3>\n" +
						"\n" +
						"   <p>\n" +
						"      Ornekmarket siparişlerinizi kimseye emanet etmiyor, kapınıza kadar biz kendi teslimat personelimiz ve soğuk zincir araçlarımızla koruyarak getiriyoruz.\n" +
						"      Eğer Ornekmarket’ten daha önce sipariş vermediyseniz, siparişinizin ilk adımında adres bilgilerinizi girmenizi rica ediyoruz.\n" +
						"      Gerektiğinde size ulaşabilmemiz için ise bir defaya mahsus telefon numaranızı rica ediyoruz.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Eğer Ornekmarket’ten daha önce sipariş verdiyseniz, adres seçim aşamasında kayıtlı bulunan adreslerden birini “Bu Adrese Gönder” butonuna basarak seçebilir,\n" +
						"      veya “Yeni Adres Ekle” butonuna basarak yeni bir adres seçebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Faturanız siparişinizle birlikte teslim edilecektir.\n" +
						"   </p>\n" +
						"\n" +
						"   <h3>Teslimat Gün ve Saat Seçim</h3>\n" +
						"\n" +
						"   <p>\n" +
						"      Siparişinizi haftanın 7 günü, hafta içi 14:00 - 22:00, hafta sonu ise 10:00 - 18:00 arası teslim edebiliyoruz. Siparişinizi kendi seçtiğiniz zaman aralığında teslim alabilirsiniz.\n" +
						"      Teslimat aralıkları 4 saatliktir. Örneğin Perşembe günü 18:00 - 22:00 arasını seçerek verdiğiniz sipariş size bu 4 saat içerisinde mümkün olan en erken saatte teslim edilecektir.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Siparişinizin teslimatı ile ilgili özel bir notunuz varsa yazıp, “Devam Et” butonuna basarak son adım olan ödeme adımına geçebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <h3>Ödeme</h3>\n" +
						"\n" +
						"   <p>\n" +
						"      Ödeme adımına geldiğinizde, sayfanın sağ tarafında sepetinizi, eğer varsa teslimat ücretini, siparişinizin götürüleceği adresi ve seçtiğiniz teslimat gün &amp; saatini\n" +
						"      özet bir tabloda görebilirsiniz. Tüm sipariş süreci boyunca seçimlerinizi geri alabilir, bir önceki adıma dönebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      “Kupon veya Ornekpara Kullan” butonuna basarak kuponunuzu kullanabilir veya hesabınıza yüklenmiş olan Ornekpara indiriminizin sepetinizin %20’sine denk gelen tutarını toplamdan düşebilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Siparişinizin ödemesini isterseniz online olarak kredi kartınızla, isterseniz siparişiniz teslim edildiğinde nakit veya kredi kartıyla yapabilirsiniz.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n" +
						"      Dilerseniz online ödeme aşamasında kredi kartı bilgilierinizi İyzico güvencesiyle saklayarak, daha sonraki alışverişlerinizde kartınızın yanınızda olmasına gerek kalmadan tek tıkla, hızlı ve güvenli bir şekilde alışveriş yapabilirsiniz.\n" +
						"      Kart saklama işlemi sadece, kredi kartı bilgilerinizi bir defaya mahsus girmenizin ve de bu bilginin saklanması için onay vermenizin ardından gerçekleşir.\n" +
						"   </p>\n" +
						"\n" +
						"   <p>\n"),
				satisSozlesmesi,
				Html.fromHtml(" kabul etmenizin ve “Sipariş Ver” butonuna basmanızın ardından siparişiniz gerçekleşir.\n" +
				"      Başarılı sipariş sayfasında siparişinizin özetini bulabilir, aynı zamanda kayıtlı e-posta adresinize gönderilen sipariş onay mailinden de siparişinize dair bilgilere ulaşabilirsiniz.\n" +
				"   </p>\n" +
				"\n" +
				"   <h2>Sözleşmeniz</h2>\n" +
				"\n" +
				"   <p>\n" +
				"      Siparişinize dair elektronik ticaret sözleşmesi ve üyeliğinize dair kullanıcı sözleşmesi bizim tarafımızdan süresiz olarak saklanır.\n" +
				"   </p>\n" +
				"\n" +
				"   <p>\n" +
				"      Güncel siparişinizin sözleşmelerine Güncel Siparişim sayfasından, geçmişe dönük siparişlerinizin sözleşmelerine Geçmiş Siparişlerim sayfasından,\n" +
				"      üyeliğinize dair sözleşmelere ise Profilim sayfasındaki Kişisel Bilgi İşlemleri alanından ulaşabilirsiniz.\n" +
				"   </p>\n" +
				"\n" +
				"   <p>\n" +
				"      İşbu sözleşmelerin uygulanmasından doğabilecek her türlü uyuşmazlıkların çözümünde Bakanlık tarafından her yıl Aralık ayında belirlenen parasal sınırlar dâhilinde\n" +
				"      tüketicinin mal veya hizmeti satın aldığı veya ikametgâhının bulunduğu yerdeki tüketici hakem heyeti veya tüketici mahkemesi görevli olacaktır.\n" +
				"   </p>\n" +
				"\n" +
				"</div>\n"));
		webView.setText(webText);
		// A TextView delivers taps to a ClickableSpan only through a movement method such as
		// LinkMovementMethod. The screen relies on this utility call, made after the text is set,
		// for the three spans to react.
		WeldavelUtils.enableLinkClicks(webView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded to Adjust so the SDK sees this screen come to the foreground; onPause below
		// reports it leaving.
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sent from onStart, so a screen view is reported each time the screen becomes visible
		// again, not only on creation.
		AnalyticsHelper.sendScreenView("İşlem Rehberi");
	}
}

/*
 * Runs the game loop on Android views for a five-card hand: deal, let the player hold cards, draw
 * replacements, pay a win, then optionally gamble it on low/high guesses. One GameState field
 * drives the loop. advanceState, called from the Deal button or remote key 8, moves it forward,
 * and changeState starts the timed card reveal. When the reveal ends, onRevealFinished evaluates
 * the hand and sets the next state. Every timed step is a Runnable posted to one Handler, so
 * cancelling one with removeCallbacks needs that same instance. bindViews must run before any
 * other call, because every panel and button field stays null until then.
 */
package app.gameplay;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ads.AdManager;
import app.dialog.BetDialog;
import app.net.CachePreferences;
import cards.Card;
import cards.Deck;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;
import com.zenlelor.android.jolly_card.App;
import com.zenlelor.android.jolly_card.JollyCardActivity;
import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.game.GameState;
import com.zenlelor.android.jolly_card.game.Wins;
import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.view.CardItem;
import com.zenlelor.android.jolly_card.game.view.CardPanel;
import com.zenlelor.android.jolly_card.game.view.DobitakPanel;
import com.zenlelor.android.jolly_card.game.view.GamblePanel;
import com.zenlelor.android.jolly_card.game.view.MoneyPanel;
import com.zenlelor.android.jolly_card.game.view.UlogPanel;

import java.util.List;

public class GameController {

	/**
	 * Upper bound that setCredits enforces: a win that pushes 9999990 up by 50 is stored as
	 * 9999999.
	 */
	private final int maxCredits = 9999999;
	private final int startCredits = 1000;

	/**
	 * setBet wraps any value above 99 back to 1, while updateBetDisplay only clamps it down to 99.
	 * minBet is only a default, since setBet can go as low as 1.
	 */
	private final int maxBet = 99;
	private final int minBet = 10;
	
	/**
	 * The first bindViews replaces this with the cached value. The 1000 start applies only when
	 * the cache holds 0.
	 */
	private int credits = startCredits;
	private int bet = minBet;
	
	private GameState state = GameState.GameOver;
	private Deck deck = new Deck();
	/**
	 * Time of the last interstitial that was actually shown. Starting at 0 lets the first
	 * showInterstitialAd pass the 3-minute (180000 ms) check.
	 */
	private long lastAdTime = 0;
	private final long adIntervalMs = 3 * 60 * 1000;

	/**
	 * The first bindViews sets this, so later bindings skip restoring the cached credits and bet.
	 */
	private Boolean initialized = false;
	/**
	 * Card slot 0–4 that revealTask handles next; startCardReveal resets it to 0.
	 */
	private int cardIndex = 0;

	/**
	 * Created on the constructing thread's looper. Every delayed UI step goes through it, and
	 * removeCallbacks cancels only tasks posted to this same instance.
	 */
	private Handler handler = new Handler();
	
	// Panels & Buttons
	private UlogPanel ulogPanel;
	private DobitakPanel dobitakPanel;
	private CardPanel cardPanel;
	private GamblePanel gamblePanel;
	private MoneyPanel moneyPanel;
	private ViewFlipper ulogFlipper;
	private ViewFlipper cardFlipper;
	private Button dealButton;
	private Button lowButton;
	private Button highButton;
	private ImageButton menuButton;

	private GameHost host;

	//-----------------------------------------------------------------------------
	/*
	 * Bet set listener.
	 */
	private BetListener betListener = new BetListener() {
		@Override
		public void onBetSelected(int newBet) {
			// Routed through setBet, so the dialog's choice gets the same canChangeBet check and
			// clamping as the +1 and ±10 controls.
			setBet(newBet);
		}
	};
	
	//-----------------------------------------------------------------------------
	/*
	 * Evaluates the current hand.
	 */
	private void updateWins() {
		// Scores the five cards now on the card panel. onRevealFinished reads the result after
		// both the deal and the draw.
		wins = deck.evaluate(cardPanel.shown);
	}
	
	/*
	 * Logic
	 */
	Wins wins = Wins.None;

	// Draw allowed; false while auto-hold runs
	boolean drawEnabled = true;

	//-------------------------------------------------------------------------------------------------------

	/**
	 * Detects button clicks, invokes relevant actions.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id. The low button guesses 1 and the high button 2, the same
			// values that highlightGuess and guessGamble compare against.
			if (v.getId() == R.id.btnMenu) {
				host.openMenu(menuButton);
			}
			else if (v.getId() == R.id.btnGame) {
				advanceState();
			}
			else if (v.getId() == R.id.btnLow)
				guessGamble(1);
			else if (v.getId() == R.id.btnHigh)
				guessGamble(2);
		}
	};
	
	//-----------------------------------------------------------------------------
	/**
	 * Auto-hold: clicks the cards suggested by the deck.
	 */
	private Runnable holdTask = new Runnable() {

		@Override
		public void run() {
			// The task may run late, so it does nothing once the state has left CardsDealt.
			if (state != GameState.CardsDealt)
				return;

			// Cards are matched by reference against the panel's shown array. Each match posts a
			// simulated click 300 ms after the previous one, so three holds click at 0, 300 and
			// 600 ms.
			List<Card> holds = deck.getHoldCards();
			int cnt = 0;
			if (holds != null)
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < holds.size(); j++)
						if (cardPanel.shown[i] == holds.get(j)) {
							handler.postDelayed(new CardClickTask(cardPanel.getCard(i)), cnt++ * 300);
						}
				}

			// Draw is enabled again only after the last click has fired: at 930 ms with three
			// holds, at once with none.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					drawEnabled = true;
				}
			}, (cnt * 310));
		}
	};

	//-----------------------------------------------------------------------------
	/**
	 * Gamble animation.
	 */
	private Runnable animTask = new Runnable() {
		@Override
		public void run() {
			// Cycle info
			gamblePanel.cycleInfo();
			// Keeps the low/high highlight in step with the info value the panel has just cycled
			// to.
			highlightGuess(gamblePanel.getViewInfo());
			// The task re-posts itself 100 ms after the gamble delay, so it keeps running until
			// something calls removeCallbacks(animTask).
			handler.postDelayed(animTask, 100 + gambleDelay());
		}
	};

	//-----------------------------------------------------------------------------
	/**
	 * Time delay for gamble animation.
	 */
	private int gambleDelay() {
		// Steps shorten as the gamble position advances. With 10 cards, position 1 uses delay 15
		// and div 2, giving (100 + 9*15)/2 = 117 ms. Position 5 gives (100 + 5*10)/4 = 37 ms, and
		// position 8 gives (100 + 2*5)/8 = 13 ms.
		int delay = 15;
		int div = 4;

		int position = gamblePanel.getPosition();
        if (position < 3) {
			delay = 15;
			div = 2;
		}
		else if (position > 7) {
			delay = 5;
			div = 8;
		}
		else {
			delay = 10;
		}

		int n = gamblePanel.getCardsCount();
		return (100 + (n - position) * delay) / div;
	}

	/**
	 * Task for the next gamble animation.
	 */
	private Runnable gambleNextTask = new Runnable() {

		@Override
		public void run() {
			// Advance position
			gamblePanel.advancePosition();

			// Display
			gamblePanel.cycleInfo();
			highlightGuess(gamblePanel.getViewInfo());

			// Schedule
			handler.postDelayed(animTask, gambleDelay());
			// Guesses are accepted again only once the next position is showing and animating.
			gambleBusy = false;
		}

	};

	//-----------------------------------------------------------------------------
	/**
	 * Background reveal animation.
	 */
	private Runnable revealTask = new Runnable() {
		@Override
		public void run() {
			// Each run renders one unselected slot. The loop deselects and skips held slots within
			// the same run, so held cards are not re-rendered and add no delay. For example, in a
			// draw with slots 0 and 1 held, the first run clears both and renders slot 2.
			boolean sel = false;

			do {
				sel = cardPanel.getCard(cardIndex).getSelected();
				if (sel) {
					cardPanel.getCard(cardIndex).deselect();
				}
				else {
					cardPanel.applyBackground(cardIndex);

					// Play dealing sound, if dealing
					if (state == GameState.GameDraw)
						SoundManager.play(cardIndex + 1);
				}

				cardIndex++;
				if (cardIndex >= 5) {
					// Done.
					revealing = false;
					// revealing is cleared first, because changeState returns early while it is
					// true.
					onRevealFinished();
					return;
				}
			}
			while (sel);

			// A deal reveals one card every 135 ms, a draw every 300 ms.
			handler.postDelayed(revealTask, state == GameState.CardsDealt ? 135 : 300);
		}
	};

	//-----------------------------------------------------------------------------

	private boolean revealing = false;
	/**
	 * Marks the reveal as running, refreshes the panel and starts revealTask from slot 0 after 430
	 * ms. The shuffle sound plays only for a new deal.
	 */
	private void startCardReveal() {
		revealing = true;

		// Play shuffle...
		if (state == GameState.CardsDealt)
			SoundManager.play(SoundManager.C0);

		cardPanel.refresh();
		cardIndex = 0;
		// Drops any chain still pending, so two reveals never step cardIndex at the same time.
		handler.removeCallbacks(revealTask);
		handler.postDelayed(revealTask, 430);
	}

	//-----------------------------------------------------------------------------
	/*
	 * Bet adjustments.
	 */
	private void increaseBet() {
		// All four bet adjusters pass the raw sum to setBet, which applies the wrap and the
		// limits.
		setBet(bet + 1);
	}
	
	private void decreaseBet() {
		setBet(bet - 1);
	}
	
	private void increaseBetBy10() {
		setBet(bet + 10);
	}
	
	private void decreaseBetBy10() {
		setBet(bet - 10);
	}
	
	//-----------------------------------------------------------------------------
	/**
	 * Select gamble option.
	 */
	boolean gambleBusy = true;

	/**
	 * Guess 1 means low and 2 means high. Calls are ignored outside the Gamble state and while a
	 * previous guess is still resolving.
	 */
	private void guessGamble(int guess) {
		if (state != GameState.Gamble)
			return;

		if (gambleBusy)
			return;
		// The flag stays true after a loss or after a win on the last position. Further guesses
		// are then ignored until changeState(Gamble) or gambleNextTask clears it.
		gambleBusy = true;

		// Stop animation
		handler.removeCallbacks(animTask);

		// Display
		Card otherCard = drawGambleCard();
		gamblePanel.setCurrentCard(otherCard);
		// An ace counts as low (1). Otherwise ranks from Seven upward are high (2) and the rest
		// are low.
		int viewInfo = otherCard.getRank().getValue() == CardRank.Ace.getValue() ? 1 : (otherCard.getRank().getValue() >= CardRank.Seven.getValue() ? 2 : 1);
		gamblePanel.setViewInfo(viewInfo, false);

		highlightGuess(viewInfo);

		if (viewInfo == guess) {

			// W I N
			App.getApp().logItemSelected("" + viewInfo, "won",  "" + (gamblePanel.getPosition() + 1), "gamble_type");

			SoundManager.playExclusive(SoundManager.WIN);
			dobitakPanel.applyOption(2);
			// A win on the last position leaves the animation stopped and schedules no next task.
			// The win is then taken through the Half button, which checks isLastCardDealt.
			if (gamblePanel.getPosition() == gamblePanel.getCardsCount() - 1) {
				// last position
				return;
			}
			// Leaves 1250 ms to show the revealed card before moving to the next position.
			handler.postDelayed(gambleNextTask, 1250);
		}
		else {
			App.getApp().logItemSelected("" + viewInfo, "lost",  "" + (gamblePanel.getPosition() + 1), "gamble_type");

			// L O S E
			state = GameState.GambleEnd;
			dobitakPanel.applyOption(0);
			setButtonText("Deal");
		}
	}
	
	//-----------------------------------------------------------------------------
	/**
	 * Draws a random card that is not yet on the gamble panel.
	 */
	private Card drawGambleCard() {
		// Repeats random picks from the 52 static cards until it finds one whose index the gamble
		// panel does not hold yet. The panel must hold fewer than 52 cards for the loop to end.
		int idx;
		while (true) {
			idx = UserSession.random.nextInt(52);
			if (!gamblePanel.hasCard(Deck.cards[idx].getIndex()))
				break;
		}
		return Deck.cards[idx];
	}
	
	//-----------------------------------------------------------------------------
	/**
	 * Advance game state.
	 */
	private void advanceState() {
		// Called for each Deal press. The GameOver and GambleEnd branches set NewDeal and recurse,
		// so one press both resets and deals a new hand. CardsDealt ignores the press while
		// auto-hold clicks are pending, and GameDraw falls to default, so a press during a draw
		// does nothing.
		switch (state) {
		case GameOver:
			// Reset game
			resetGame();
			break;

		case NewDeal:
			// A failed bet ends the game, and the button then offers a new game, which resets the
			// credits on the next press.
			if (!placeBet()) {
				state = GameState.GameOver;
				setButtonText(host.getContext().getText(R.string.mnm_new_game).toString());
				return;
			}
			changeState(GameState.CardsDealt);
			break;

		case Winner:
			changeState(GameState.Gamble);
			break;
 
		case CardsDealt:
			// If the cards are currently animating, don't advance
			if (!drawEnabled)
				return;
			changeState(GameState.GameDraw);
			break;
			
		// Returns both flippers to their first child, then moves into a fresh deal through the
		// recursive call.
		case GambleEnd:
			handler.removeCallbacks(animTask);

			// Reset panels to original state
			ulogPanel.clearSelection();
			ulogFlipper.setDisplayedChild(0);
			cardFlipper.setDisplayedChild(0);
			state = GameState.NewDeal;
			advanceState();
			break;

		case Gamble:
			// Player wants to take half of the money
			if (gamblePanel.isLastCardDealt()) {
				// This is the last card, W I N !
				App.getApp().logContentSelected("3", "full", "gamble_status");

				// On the last card the full win value is credited, and the recursion into
				// GambleEnd deals the next hand at once.
				setCredits( getCredits() + dobitakPanel.getWinValue() );
				dobitakPanel.applyOption(0);
				moneyPanel.setKreditText(credits);
				state = GameState.GambleEnd;
				setButtonText("Deal");
				advanceState();
			}
			else {
				// Collect half value
				App.getApp().logItemSelected("0", "half",  "" + (gamblePanel.getPosition() + 1), "gamble_status");

				// applyOption(1) returns the amount paid out now. When the remaining win value
				// reaches 0, the gamble ends and its animation stops.
				setCredits( getCredits() + dobitakPanel.applyOption(1) );
				moneyPanel.setKreditText(credits);
				if (dobitakPanel.getWinValue() == 0) {
					state = GameState.GambleEnd;
					handler.removeCallbacks(animTask);
					setButtonText("Deal");
				}
			}
			break;
			
		default:
			return;
		}
	}

	//-----------------------------------------------------------------------------
	/**
	 * Slide animations for the flippers.
	 */
	private void setupFlipperAnimations() {
		// Both flippers share the two animations, each running 400 ms with acceleration. The
		// incoming child moves up from one parent height below into place, and the outgoing one
		// moves from its place to one height above.
		final long duration = 400;
		
		//
		// IN: slide up from below
		//
		Animation slideIn = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideIn.setDuration(duration);
		slideIn.setInterpolator(new AccelerateInterpolator());
		
		//
		// OUT: slide up
		//
		Animation slideOut = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		slideOut.setDuration(duration);
		slideOut.setInterpolator(new AccelerateInterpolator());
		
		// Set animations
		ulogFlipper.setInAnimation(slideIn);
		ulogFlipper.setOutAnimation(slideOut);
		cardFlipper.setInAnimation(slideIn);
		cardFlipper.setOutAnimation(slideOut);
	}
	
	//-----------------------------------------------------------------------------
	private AdManager getAdManager() {
		// This cast succeeds only when the host is a JollyCardActivity.
		return ((JollyCardActivity) host).getAdManager();
	}

	//-----------------------------------------------------------------------------
	/*
	 * Bet
	 */
	private boolean placeBet() {
		// With zero credits the bet fails, a toast is shown and an interstitial may appear. A bet
		// larger than the credits is first lowered to match them: a bet of 10 with 7 credits
		// stakes 7 and leaves 0.
		if (credits == 0) {
			Toast.makeText(host.getContext(), host.getContext().getText(R.string.str_game_no_credits), Toast.LENGTH_SHORT).show();
			showInterstitialAd();
			return false;
		}

		// Auto-adjust bet
		if (bet > credits)
			updateBetDisplay(credits);

		if (credits - bet < 0)
			return false;

		// The stake is deducted here, before any card is dealt.
		setCredits(credits - bet);
		moneyPanel.setKreditText(credits);
		
		return true;
	}
	
	//---------------------------------------------------------------------------
	private void setButtonText(String string) {
		dealButton.setText(string);
	}
	
	//-----------------------------------------------------------------------------
	/**
	 * Switches to a new state, unless cards are being revealed.
	 */
	private void changeState(GameState newState) {
		// A request made while a reveal is running is dropped, not queued, and the state stays as
		// it was.
		if (revealing)
			return;

		state = newState;
		switch (state) {
		case CardsDealt:
			cardPanel.stopCycle();
			cardPanel.deselectAll();
			cardPanel.setClickLock(true);
			startCardReveal();
			break;

		case GameDraw:
			startCardReveal();
			cardPanel.setClickLock(true);
			break;

		case Gamble:
			highlightGuess(0);
			gamblePanel.reset();
			cardFlipper.setDisplayedChild(1);
			// The low/high animation starts 100 ms after the gamble panel flips in, and guesses
			// are accepted from this point on.
			handler.postDelayed(animTask, 100);
			gambleBusy = false;
			setButtonText("Half");
		}
	}

	//-----------------------------------------------------------------------------
	/**
	 * Show interstitial ad, if it has loaded. If it hasn't, do nothing.
	 */
	private void showInterstitialAd() {
		// Shows at most one interstitial every 3 minutes.
		final long diffms = System.currentTimeMillis() - lastAdTime;
		if (diffms < adIntervalMs)
			return;

		AdManager adManager = getAdManager();
		if (adManager == null)
			return;

		// Show a pre-loaded ad, and only register the shown time if the ad has really been displayed
		if (!adManager.isAdReady("default")) {
			return;
		}
		// lastAdTime moves only when showAd reports that the ad appeared, so a failed show does
		// not restart the interval.
		if (adManager.showAd("default"))
			lastAdTime = System.currentTimeMillis();
	}

	//-----------------------------------------------------------------------------
	/**
	 * Highlights the low (1) or high (2) button.
	 */
	private void highlightGuess(int what) {
		// 1 presses low, 2 presses high, and any other value shows both as normal. Case 1 reaches
		// the shared line after the switch that resets high; case 2 returns before it.
		switch (what) {
            default:
                lowButton.setBackgroundResource(R.drawable.game_button_normal);
                break;
            case 1:
            	lowButton.setBackgroundResource(R.drawable.game_button_press);
				break;
			case 2:
				lowButton.setBackgroundResource(R.drawable.game_button_normal);
				highButton.setBackgroundResource(R.drawable.game_button_press);
				return;
		}
		highButton.setBackgroundResource(R.drawable.game_button_normal);
	}

	//-----------------------------------------------------------------------------
	/**
	 * One-time stuff after finished animating card dealing.
	 */
	private void onRevealFinished() {

		// revealTask calls this once all five slots are done. The state that changeState set
		// decides whether it ends a deal or a draw.
		switch (state) {

			//-----------------------------

			case CardsDealt:
				setButtonText("Draw");

				// Evaluate the hand
				updateWins();

				// Autohold?
				if (moneyPanel.getAutohold()) {
					// Draw stays blocked until the last step posted by holdTask enables it again.
					// holdTask runs on its own thread but schedules its clicks on the handler.
					drawEnabled = false;
					new Thread(holdTask).start();
				}

				if (wins != Wins.None)
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Previews the payout row for the dealt hand. clearSelection removes
							// it again on a loss, a reset or the end of a gamble.
							ulogPanel.getUlogItem(wins.getId() - 1).applySelection(true);
						}
					}, 150);

				cardPanel.setClickLock(false);
				break;

			//-----------------------------

			case GameDraw:
				cardPanel.deselectAll();

				updateWins();
				if (wins != Wins.None) {

					// Won
					App.getApp().logContentSelected("" + wins.getId(), wins.getName(), "wins");


					setButtonText("Gamble");
					// The state becomes Winner only inside this 100 ms step. A Deal press before
					// then still sees GameDraw and is ignored.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							ulogFlipper.setDisplayedChild(1);
							SoundManager.play(SoundManager.WIN);
							dobitakPanel.showWin(wins, bet);
							dobitakPanel.setBtnCollect2xVisible(host.isRewardReady(RewardedAdUnit.RewardType.Collect_1));
							state = GameState.Winner;
						}
						
					}, 100);
				}
				else {
					// Lost
					showInterstitialAd();
					host.onHandLost();

					ulogPanel.clearSelection();
					state = GameState.NewDeal;

					// With no credits left, the button keeps its Draw text and the bet shows 1.
					// The next press fails placeBet and moves to GameOver.
					if (credits == 0) {
						updateBetDisplay(1);
					}
					else {
						setButtonText("Deal");
					}
				}
				break;
		}
	}

	//---------------------------------------------------------------------------
	public void addCredits(int credits) {
        // The credit total changes at once, while CreditTransfer reports intermediate values for
        // the display from its own thread.
        final int startCredits = getCredits();

		setCredits(startCredits + credits);

		SoundManager.play(SoundManager.WIN);

		// Transfer credits on the display panel
		new Thread(new CreditTransfer(startCredits, credits, new CreditTransfer.CreditListener() {
			@Override
			public void onFinished() {

			}
			@Override
			public void onProgress(final int shown) {
				// Progress arrives on the transfer thread, so each value is posted to the handler
				// before it touches the view.
				handler.post(new Runnable() {
					@Override
					public void run() {
						moneyPanel.setKreditText(shown);
					}
				});
			}
		})).start();
	}

	//---------------------------------------------------------------------------
	private int setCredits(int credits) {
		// Clamps the value to maxCredits, persists it as a string under credits_value and returns
		// it.
		if (credits > maxCredits) {
			this.credits = maxCredits;
		}
		else
			this.credits = credits;

		CachePreferences.getInstance().putString("credits_value", "" + this.credits);

		return this.credits;
	}

	/**
	 * Sets the bet without the canChangeBet check or a lower limit, clamping only above 99. It
	 * persists the value under ulog_value before updating both displays.
	 */
	private void updateBetDisplay(int bet) {
		this.bet = bet;
		if (this.bet > maxBet)
			this.bet = maxBet;

		CachePreferences.getInstance().putString("ulog_value", "" + this.bet);

		moneyPanel.setUlogText(this.bet);
		ulogPanel.setUlog(this.bet);
	}

	/**
	 * Ignored when canChangeBet is false. For example, 99 + 1 = 100 wraps to 1, and 5 - 10 = -5
	 * becomes 1. With 5 credits outside GameOver, 9 + 10 = 19 becomes 5.
	 */
	private void setBet(int bet) {

		if (!canChangeBet())
			return;

		SoundManager.playExclusive(SoundManager.BET);

		// Change bet
		this.bet = bet;

		if (bet > maxBet)
			this.bet = 1;
		else if (bet > credits && state != GameState.GameOver)
			this.bet = credits;

		if (this.bet <= 0)
			this.bet = 1;

		updateBetDisplay(this.bet);

        // Log
		App.getApp().logContentSelected("" + this.bet, "bet_value", "bet");
	}

	//---------------------------------------------------------------------------
	public boolean canChangeBet() {
		// A bet can change between rounds (GambleEnd, GameOver, NewDeal) and, during a gamble,
		// only at the last position. Every other state returns false.
		switch (state) {
			case GambleEnd:
			case GameOver:
				break;

			case NewDeal:
				break;

			case Gamble:
				if (gamblePanel.getPosition() != gamblePanel.getCardsCount() - 1)
					return false;
				break;

			default:
				return false;
		}

        return true;
	}

	//---------------------------------------------------------------------------
	public void grantAdReward() {
		// Rewarded ad grants extra 90 seconds time between ads
		lastAdTime += 90000;
		// and applies the bonus option to the pending win before collecting it
		dobitakPanel.applyOption(2);
		// Collecting moves to GambleEnd, and the Deal step that follows starts the next hand.
		collectWin();
	}
	
	//-----------------------------------------------------------------------------
	/**
	 * Game won, collect the win.
	 */
	private void collectWin() {
		// Pays the pending win into credits. Once the display has counted up, it enables Deal
		// again and advances from GambleEnd, which deals the next hand with the current bet.
		state = GameState.GambleEnd;
		
		// Freeze the animation and disable the Deal button.
		handler.removeCallbacks(animTask);
		dealButton.setEnabled(false);

		// applyOption(3) returns the amount to pay, and applyOption(0) afterwards resets the
		// panel.
		int dob = dobitakPanel.applyOption(3);
		
		final int previousCredits = getCredits();
		
		//
		// Play creditCollect
		//
		SoundManager.play(SoundManager.HOLD);
		
		setCredits( this.credits + dob );

		dobitakPanel.applyOption(0);
		
		// The Deal button stays disabled until the transfer reports it has finished, plus another
		// 400 ms.
		new Thread(new CreditTransfer(previousCredits, dob, new CreditTransfer.CreditListener() {
			@Override
			public void onFinished() {
				// Enable the Deal button again.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dealButton.setEnabled(true);
						setButtonText("Deal");
						advanceState();
					}
				}, 400);
			}

			@Override
			public void onProgress(final int shown) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						moneyPanel.setKreditText(shown);
					}
				});
			}
		})).start();
	}

	//-----------------------------------------------------------------------------
	public int getCredits() {
		return this.credits;
	}
	
	//-----------------------------------------------------------------------------
	public void bindViews(GameHost h) {

		host = h;

		// May run again for a new host. The first run restores credits and bet from the cache,
		// sets NewDeal and loads the drawables. Every run rebinds the views, refreshes the
		// displays, attaches the listeners again and enables Deal after 2 s.
		Activity activity = (Activity) host.getContext();

		// Panels & Buttons.
		ulogPanel = activity.findViewById(R.id.ulog_panel);
		dobitakPanel = activity.findViewById(R.id.dobitak_panel);
		dobitakPanel.setListener(new DobitakPanel.DobitakListener() {
			@Override
			public void onCollect2x() {
				// Hides both collect buttons and asks the host to show a rewarded ad.
				dobitakPanel.setBtnCollectVisible(false);
				dobitakPanel.setBtnCollect2xVisible(false);

				host.showRewardedAd(RewardedAdUnit.RewardType.Collect_1);
			}

			@Override
			public void onCollect() {
				dobitakPanel.setBtnCollectVisible(false);
				dobitakPanel.setBtnCollect2xVisible(false);

				collectWin();
			}
		});

		cardPanel = activity.findViewById(R.id.card_panel);
		gamblePanel = activity.findViewById(R.id.gamble_panel);

		moneyPanel = activity.findViewById(R.id.money_panel);
		moneyPanel.setUlogOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increaseBet();
			}
		});
		moneyPanel.setUlogOnLongClick(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the bet dialog only when a bet change is allowed. Returning
				// false leaves the long press unconsumed.
				if (!canChangeBet())
					return false;

				BetDialog betDialog = new BetDialog(host.getContext());
				betDialog.setListener(betListener);
				betDialog.show();
				return true;
			}
		});

		// Flip panels.
		ulogFlipper = activity.findViewById(R.id.ulog_flipper);
		cardFlipper = activity.findViewById(R.id.card_flipper);
		setupFlipperAnimations();

		// Top menu button.
		menuButton = activity.findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(clickListener);

		// The "Deal" button
		dealButton = activity.findViewById(R.id.btnGame);
		lowButton = activity.findViewById(R.id.btnLow);
		highButton = activity.findViewById(R.id.btnHigh);

		// Remember whether this is the first binding.
		final boolean first = !initialized;

		// Executed only the first time.
		synchronized (initialized) {

			// Run only the first time.
			if (!initialized) {

				// Reload user credits from cache.
				int cachedCredits = CachePreferences.getInstance().getInt("credits_value", 0);
				// A cached 0 counts as no value, so the defaults of 1000 credits and a bet of 10
				// are written back through setCredits and updateBetDisplay.
				if (cachedCredits == 0)
					setCredits(startCredits);
				else
					credits = cachedCredits;

				// Reload bet amount from cache.
				int cachedBet = CachePreferences.getInstance().getInt("ulog_value", 0);
				if (cachedBet == 0)
					updateBetDisplay(minBet);
				else
					bet = cachedBet;

                // Any earlier state is replaced, so the first Deal press places a bet.
                state = GameState.NewDeal;

                // Load background drawables.
                Deck.loadDrawables(activity);

                // Set flag.
                initialized = true;

                // Shuffle animation
                if (!SoundManager.isMuted())
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cardPanel.start();
                            SoundManager.play(SoundManager.INTRO);
                        }
                    }, 1000);

                if (credits > 0)
                    setButtonText("Deal");
            }
        }

        // Draw
        cardPanel.applyBackgrounds();

        // Restart the animation when the game is over.
        if (state == GameState.GameOver || first)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Card-panel cycling restarts on the first binding and after a game over;
                    // changeState stops it through stopCycle when cards are dealt.
                    cardPanel.start();
                }
            }, 100);

        // Display
        moneyPanel.setKreditText(credits);
        updateBetDisplay(bet);

        // Add listeners
        lowButton.setOnClickListener(clickListener);
        highButton.setOnClickListener(clickListener);
        dealButton.setOnClickListener(clickListener);

        // Enable deal button only a while later
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dealButton.setEnabled(true);
            }
        }, 2000);
    }
	
	//-----------------------------------------------------------------------------
	/**
	 * Starts a new game with fresh credits.
	 */
	public void resetGame() {

		// Restores the panels and resets credits to 1000, keeping the current bet. It then deals
		// at once through advanceState, which deducts that bet.
		ulogPanel.clearSelection();
		if (ulogFlipper.getDisplayedChild() > 0)
			ulogFlipper.setDisplayedChild(0);
		if (cardFlipper.getDisplayedChild() > 0)
			cardFlipper.setDisplayedChild(0);
		wins = Wins.None;
		
		setCredits(startCredits);
		moneyPanel.setKreditText(credits);
		updateBetDisplay(bet);
		
		state = GameState.NewDeal;
		advanceState();
	}
	
	//---------------------------------------------------------------------------------------------------------------------------
	/**
	 * Handles a remote control command; returns true if it was handled.
	 */
	public synchronized boolean onRemoteCommand(int keyCode) {
		// Keys 1–5 click cards 0–4, 7 and 9 guess low and high, 8 presses Deal, and 0, 6 and the
		// D-pad handle the menu, auto-hold and bet. Any other key returns false.
		CardItem card;

		switch (keyCode) {
			case KeyEvent.KEYCODE_1:
				card = cardPanel.getCard(0);
				break;

			case KeyEvent.KEYCODE_2:
				card = cardPanel.getCard(1);
				break;

			case KeyEvent.KEYCODE_3:
				card = cardPanel.getCard(2);
				break;

			case KeyEvent.KEYCODE_4:
				card = cardPanel.getCard(3);
				break;

			case KeyEvent.KEYCODE_5:
				card = cardPanel.getCard(4);
				break;

			case KeyEvent.KEYCODE_8:
				advanceState();
				return true;

			case KeyEvent.KEYCODE_6:
				moneyPanel.toggleAutohold();
				return true;

			case KeyEvent.KEYCODE_0:
				host.openMenu(menuButton);
				return true;

			case KeyEvent.KEYCODE_DPAD_UP:
				increaseBet();
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				decreaseBet();
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				decreaseBetBy10();
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				increaseBetBy10();
				return true;

			case KeyEvent.KEYCODE_7:
				guessGamble(1);
				return true;

			case KeyEvent.KEYCODE_9:
				guessGamble(2);
				return true;

			default:
				return false;
		}

		// Card keys 1–5 reach this point and click their card as a tap would; every other key has
		// already returned.
		card.onClick(null);
		return true;
	}


}
